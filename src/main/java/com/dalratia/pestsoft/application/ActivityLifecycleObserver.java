/*
 * Fans out Android activity lifecycle callbacks to listeners registered for one specific activity.
 * init builds a shared observer and registers it with the application; it must run before
 * getInstance, which otherwise throws. registerListener and unregisterListener maintain a listener
 * set per activity, and each callback looks up the set for the activity it received and calls the
 * matching listener method. The saved-instance-state callback is not forwarded.
 */
package com.dalratia.pestsoft.application;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class ActivityLifecycleObserver implements android.app.Application.ActivityLifecycleCallbacks {
    /**
     * Set by init and null until then, which getInstance treats as an error. Calling init again
     * replaces it, and listeners held by the earlier observer are not carried over to the new one.
     */
    private static ActivityLifecycleObserver instance;

    /**
     * Activities are weak keys, so an entry disappears once its activity is garbage collected;
     * nothing removes entries on destroy. Each value is a HashSet, so registering the same
     * listener twice for one activity keeps a single copy.
     */
    private WeakHashMap<Activity, Set<ActivityLifecycleListener>> mMap = new WeakHashMap<>();

    public static ActivityLifecycleObserver getInstance() {
        if (instance == null) {
            throw new NullPointerException("ActivityLifecycleObserver has not been initialized properly. Call ActivityLifecycleObserver.init(Application) in your Application.onCreate() method.");
        }

        return instance;
    }

    /**
     * Must run before getInstance; each call creates a new observer and registers it with the
     * application.
     */
    public static void init(final Application application) {
        instance = new ActivityLifecycleObserver();

        application.registerActivityLifecycleCallbacks(instance);
    }

    /**
     * Creates the set on the first registration for an activity. A listener only hears callbacks
     * dispatched after it is added, so registering after an event has fired misses that event.
     */
    public void registerListener(final Activity activity, final ActivityLifecycleListener listener) {
        if (mMap.containsKey(activity)) {
            mMap.get(activity).add(listener);
        } else {
            final Set<ActivityLifecycleListener> listeners = new HashSet<>();

            listeners.add(listener);

            mMap.put(activity, listeners);
        }
    }

    /**
     * Unknown activities or listeners are ignored. An emptied set stays in the map until its
     * activity is collected.
     */
    public void unregisterListener(final Activity activity, final ActivityLifecycleListener listener) {
        if (mMap.containsKey(activity)) {
            mMap.get(activity).remove(listener);
        }
    }

    /**
     * The same lookup-and-copy pattern is used for every forwarded event below; activities with no
     * registered listeners are skipped.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            // Iterates over a copy, so a listener may register or unregister for this activity
            // inside the callback.
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onStart(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onResume(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onPause(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onStop(activity);
            }
        }
    }

    /**
     * Not forwarded, because ActivityLifecycleListener has no matching method.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Listeners are called but not removed here; the weak key releases the entry later.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        final Set<ActivityLifecycleListener> listeners = mMap.get(activity);

        if (listeners != null) {
            for (final ActivityLifecycleListener listener : new HashSet<>(listeners)) {
                listener.onDestroy(activity);
            }
        }
    }
}
