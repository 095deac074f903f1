/*
 * Lets a screen show or hide its buttons for marked entries.
 */
package com.dalratia.pestsoft.ui;

public interface CaptureInterface {
    void showMarkedButtons(boolean show);
}
