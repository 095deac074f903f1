package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: takes each hit and sends nothing.
 */
public class Tracker {

    public void send(Map<String, String> hit) {
    }
}
