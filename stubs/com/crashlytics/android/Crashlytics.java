package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Crashlytics (a crash-report service that is not rebuilt here): keeps the keys the
 * app sets, reports nothing.
 */
public class Crashlytics {

    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        KEYS.put(key, value);
    }
}
