/*
 * Values live in a HashMap; a getter whose key holds another type returns the same default as for
 * a missing key, and equals compares all entries.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Wearable DataMap: typed values by key. A missing key reads as 0, false or
 * null.
 */
public class DataMap {

    private final Map<String, Object> mValues = new HashMap<>();

    public DataMap() {
    }

    DataMap(DataMap source) {
        mValues.putAll(source.mValues);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public int getInt(String key) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public boolean getBoolean(String key) {
        Object value = mValues.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataMap && mValues.equals(((DataMap) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
