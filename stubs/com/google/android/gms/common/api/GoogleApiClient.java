/*
 * Imitates Google Play services' client without contacting the service: connect() completes on the
 * main thread, succeeding whenever Wearable.API was added and otherwise passing error code 17 to
 * the failure listeners.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient, for the in-process watch data layer
 * (see com.google.android.gms.wearable.DataApi). connect() always succeeds: the connection
 * callbacks run on the main thread after it returns. Data items put while the client is still
 * connecting are sent once it is connected; disconnect() drops the client's data listeners.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new ArrayList<>(builder.mApis);
        mCallbacks = new ArrayList<>(builder.mCallbacks);
        mFailedListeners = new ArrayList<>(builder.mFailedListeners);
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Runnable> pending;
                synchronized (GoogleApiClient.this) {
                    if (!mConnecting) {
                        return;
                    }
                    mConnecting = false;
                    if (!mApis.contains(Wearable.API)) {
                        for (OnConnectionFailedListener listener : mFailedListeners) {
                            listener.onConnectionFailed(new ConnectionResult(17));
                        }
                        return;
                    }
                    mConnected = true;
                    pending = new ArrayList<>(mPending);
                    mPending.clear();
                }
                for (Runnable runnable : pending) {
                    runnable.run();
                }
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public synchronized void disconnect() {
        mConnecting = false;
        mConnected = false;
        mPending.clear();
        Wearable.DataApi.removeListeners(this);
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }

    public synchronized boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Runs the operation now when connected, after connecting while connecting; returns false
     * (operation dropped) when the client is not connected.
     */
    public synchronized boolean runWhenConnected(Runnable operation) {
        // runWhenConnected has no counterpart in the public GoogleApiClient; this stub's DataApi
        // uses it to queue or drop puts.
        if (mConnected) {
            operation.run();
            return true;
        }
        if (mConnecting) {
            mPending.add(operation);
            return true;
        }
        return false;
    }
}
