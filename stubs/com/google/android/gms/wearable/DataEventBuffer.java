/*
 * Events sit in a list; get() beyond getCount() throws IndexOutOfBoundsException.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Wearable DataEventBuffer: the events handed to a DataListener; empty once
 * released.
 */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> mEvents;

    DataEventBuffer(DataEvent... events) {
        mEvents = new ArrayList<>(Arrays.asList(events));
    }

    public int getCount() {
        return mEvents.size();
    }

    public DataEvent get(int index) {
        return mEvents.get(index);
    }

    public void release() {
        mEvents.clear();
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.unmodifiableList(mEvents).iterator();
    }
}
