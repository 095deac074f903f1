package com.google.android.gms.common.data;

import java.util.ArrayList;

/**
 * Stand-in for Google Play services' FreezableUtils: copies the entries of a buffer into a list
 * that stays usable after the buffer is released (the data layer stand-in's events are
 * immutable, so the copy holds the same events).
 */
public final class FreezableUtils {

    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> iterable) {
        ArrayList<T> frozen = new ArrayList<>();
        for (T entry : iterable) {
            frozen.add(entry);
        }
        return frozen;
    }
}
