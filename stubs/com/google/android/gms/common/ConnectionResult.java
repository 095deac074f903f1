package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the error code of a failed connection.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** A short text of the error; null on success. */
    public String getErrorMessage() {
        return mErrorCode == SUCCESS ? null : "Connection failed (" + mErrorCode + ")";
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS;
    }
}
