package com.dalratia.pestsoft.ui;

/**
 * Told by each background loading step of a screen that it has finished.
 */
public interface UILoadingInterface {

    void onFinished();
}
