package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wearable DataApi, delivering in-process: the data items of this process are
 * kept by path, and an item put through one GoogleApiClient whose content differs from the
 * stored one reaches the DataListeners added with the other connected clients, as a
 * DataEventBuffer with one TYPE_CHANGED event, on the main thread. Each screen with its own
 * client thus plays one side of the phone-watch exchange.
 */
public final class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private static final String NODE = "local";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, DataItem> mItems = new HashMap<>();
    private final List<Registration> mListeners = new ArrayList<>();
    /** The application (process) whose items are kept; under Robolectric each test has its own. */
    private Object mApplication;

    private static final class Registration {
        final GoogleApiClient client;
        final DataListener listener;

        Registration(GoogleApiClient client, DataListener listener) {
            this.client = client;
            this.listener = listener;
        }
    }

    DataApi() {
    }

    public synchronized void addListener(GoogleApiClient client, DataListener listener) {
        for (Registration registration : mListeners) {
            if (registration.client == client && registration.listener == listener) {
                return;
            }
        }
        mListeners.add(new Registration(client, listener));
    }

    public synchronized void removeListener(GoogleApiClient client, DataListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Registration registration = mListeners.get(i);
            if (registration.client == client && registration.listener == listener) {
                mListeners.remove(i);
            }
        }
    }

    /** Drops every listener added with this client (on disconnect). */
    public synchronized void removeListeners(GoogleApiClient client) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            if (mListeners.get(i).client == client) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * Stores the item under its path; when it changed, the listeners of the other clients are
     * told on the main thread. Waits for a connecting client; does nothing without connection.
     */
    public void putDataItem(final GoogleApiClient client, final PutDataRequest request) {
        client.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                store(client, request);
            }
        });
    }

    private void store(GoogleApiClient sender, PutDataRequest request) {
        final DataItem item = new DataItem(NODE, request.getPath(), request.getDataMap());
        final List<Registration> receivers = new ArrayList<>();
        Object application = sender.getContext().getApplicationContext();
        synchronized (this) {
            if (application != mApplication) {
                mItems.clear();
                mApplication = application;
            }
            DataItem old = mItems.get(request.getPath());
            if (old != null && old.getDataMap().equals(item.getDataMap())) {
                return;
            }
            mItems.put(request.getPath(), item);
            for (Registration registration : mListeners) {
                if (registration.client != sender && registration.client.getContext().getApplicationContext() == application) {
                    receivers.add(registration);
                }
            }
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : receivers) {
                    boolean registered;
                    synchronized (DataApi.this) {
                        registered = mListeners.contains(registration);
                    }
                    if (registered && registration.client.isConnected()) {
                        DataEventBuffer buffer = new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item));
                        registration.listener.onDataChanged(buffer);
                        buffer.release();
                    }
                }
            }
        });
    }
}
