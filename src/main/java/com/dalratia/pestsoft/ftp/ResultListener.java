/*
 * Folds the three end callbacks into onResult: completion gives (null, null), cancellation gives
 * (null, message) and error gives (error, null); start and progress calls are ignored.
 */
package com.dalratia.pestsoft.ftp;

public abstract class ResultListener implements ProgressListener {

    public void onStart(int max) {}
    public void onFinished(int progress, int max) {}
    public void onProgress(int progress) {}

    public void onCompleted() {
        onResult(null, null);
    }

    public void onCancelled(String message) {
        onResult(null, message);
    }

    public void onError(String error) {
        onResult(error, null);
    }

    public abstract void onResult(String error, String message);
}
