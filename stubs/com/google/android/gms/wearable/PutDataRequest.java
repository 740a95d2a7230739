/*
 * Stand-in for the Wearable data layer's PutDataRequest. Every put is delivered at once here, so
 * urgency changes nothing.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String path;
    final byte[] data;

    PutDataRequest(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public PutDataRequest setUrgent() {
        return this;
    }
}
