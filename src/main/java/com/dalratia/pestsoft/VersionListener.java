/*
 * Callback for code that wants to hear when a newer version becomes available.
 */
package com.dalratia.pestsoft;

public interface VersionListener {
    void onNewVersionAvailable();
}
