/*
 * Stand-in for the Wearable data layer's DataApi.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DataApi {

    void addListener(GoogleApiClient client, DataListener listener);

    void removeListener(GoogleApiClient client, DataListener listener);

    /**
     * Unlike the library, gives no pending result of the stored item.
     */
    void putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
