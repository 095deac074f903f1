/*
 * Callbacks through which a running task reports start, progress, completion, cancellation or
 * error.
 */
package com.dalratia.pestsoft.ftp;

public interface ProgressListener {

    void onStart(int max);
    void onFinished(int progress, int max);
    void onProgress(int progress);
    void onCompleted();
    void onCancelled(String message);
    void onError(String error);
}
