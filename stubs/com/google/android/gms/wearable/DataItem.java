package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for the Wearable DataItem: a stored item, its URI (wear://node/path) and data.
 */
public class DataItem {

    private final Uri mUri;
    private final DataMap mDataMap;

    DataItem(String node, String path, DataMap dataMap) {
        mUri = new Uri.Builder().scheme("wear").authority(node).path(path).build();
        mDataMap = new DataMap(dataMap);
    }

    public Uri getUri() {
        return mUri;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
