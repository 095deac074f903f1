package org.ksoap2.transport;

import java.io.IOException;

/**
 * Stand-in for ksoap2's HttpResponseException: an HTTP error status without a SOAP reply.
 */
public class HttpResponseException extends IOException {

    private final int mStatusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
