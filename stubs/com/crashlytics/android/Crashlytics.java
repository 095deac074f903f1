package com.crashlytics.android;

/**
 * Stand-in for Crashlytics (a crash-report service that is not rebuilt here): takes the keys the
 * app sets and reports nothing.
 */
public class Crashlytics {

    public static void setString(String key, String value) {
    }
}
