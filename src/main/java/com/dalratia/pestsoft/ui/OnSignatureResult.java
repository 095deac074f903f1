package com.dalratia.pestsoft.ui;

/**
 * Receives a saved customer signature: the address id of the signatory (-1 for a name entered by
 * hand), the signatory's name and the bare file name in the app's pictures directory.
 */
public abstract class OnSignatureResult {

    abstract void onSignature(int addressSignatoryId, String signatory, String filename);

    abstract void onCanceled();
}
