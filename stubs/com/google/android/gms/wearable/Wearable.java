package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Wearable entry point of Google Play services: the API to build a
 * GoogleApiClient with, and the in-process DataApi shared by the phone screens and the watch
 * screen of this app.
 */
public final class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
