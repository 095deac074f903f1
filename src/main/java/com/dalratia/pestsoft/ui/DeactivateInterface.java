/*
 * Callbacks notified with a deactivation's outcome and after a save.
 */
package com.dalratia.pestsoft.ui;

public interface DeactivateInterface {

    void afterDeactivation(boolean result);

    void afterSave();
}
