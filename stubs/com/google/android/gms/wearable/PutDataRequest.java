package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable PutDataRequest: the path and data of an item to put.
 */
public class PutDataRequest {

    private final String mPath;
    private final DataMap mDataMap;
    private boolean mUrgent;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }

    /** Recorded only: in-process delivery is always immediate. */
    public PutDataRequest setUrgent() {
        mUrgent = true;
        return this;
    }

    public boolean isUrgent() {
        return mUrgent;
    }
}
