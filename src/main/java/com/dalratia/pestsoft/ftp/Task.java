/*
 * Operations for starting, cancelling and observing a background task.
 */
package com.dalratia.pestsoft.ftp;

public interface Task {

    void start();
    void cancel();
    void setProgressListener(ProgressListener listener);
}
