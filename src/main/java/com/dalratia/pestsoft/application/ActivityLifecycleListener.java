/*
 * Receives six per-activity lifecycle events, from create to destroy; ActivityLifecycleObserver
 * calls them for the activity a listener was registered on.
 */
package com.dalratia.pestsoft.application;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onCreate(final Activity activity);

    void onStart(final Activity activity);

    void onResume(final Activity activity);

    void onPause(final Activity activity);

    void onStop(final Activity activity);

    void onDestroy(final Activity activity);
}
