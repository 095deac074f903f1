package com.dalratia.pestsoft.ui;

/**
 * Receives the picture that the camera took or the gallery handed back, as the full path of its
 * copy in the app's pictures directory.
 */
public abstract class OnTakePictureResult {

    abstract void onPicture(String filePath);
}
