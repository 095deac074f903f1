package com.dalratia.pestsoft.ui;

/**
 * Receives a saved drawing: the bare file name in the app's pictures directory and its title.
 */
public abstract class OnDrawingResult {

    abstract void onDrawing(String fileName, String title);

    /** Called when the drawing screen was left without saving. */
    void onCanceled() {
    }
}
