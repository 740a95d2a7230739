/*
 * Stand-in for the Wearable data layer's DataMapItem.
 */
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    /**
     * Unlike the library, keeps no URI.
     */
    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.getData()));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
