package com.dalratia.pestsoft.application;

import android.content.Context;

import com.dalratia.pestsoft.db.Database;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

/**
 * The app: sets up the preferences, the database, the activity lifecycle observer and PDFBox
 * before any screen starts, and hands out the analytics tracker.
 */
public class Application extends android.app.Application {

    private static Context sContext;
    private Tracker mTracker;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        PrefUtils.init(this, getPackageName(), MODE_PRIVATE);
        Database.init(this);
        ActivityLifecycleObserver.init(this);
        PDFBoxResourceLoader.init(this);
    }

    @Override
    public void onTerminate() {
        Database.terminate();
        super.onTerminate();
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
