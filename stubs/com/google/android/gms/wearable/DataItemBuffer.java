/*
 * Stand-in for the Wearable data layer's DataItemBuffer.
 */
package com.google.android.gms.wearable;

import java.util.List;

public class DataItemBuffer {

    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    /**
     * The items here are plain objects, so there is nothing to free.
     */
    public void release() {
    }
}
