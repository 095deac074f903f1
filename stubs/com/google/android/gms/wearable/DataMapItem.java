package com.google.android.gms.wearable;

/**
 * Stand-in for the Wearable DataMapItem: the DataMap of a DataItem (a copy per call).
 */
public class DataMapItem {

    private final DataItem mItem;
    private final DataMap mDataMap;

    private DataMapItem(DataItem item) {
        mItem = item;
        mDataMap = new DataMap(item.getDataMap());
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public DataMap getDataMap() {
        return mDataMap;
    }

    public android.net.Uri getUri() {
        return mItem.getUri();
    }
}
