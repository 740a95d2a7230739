/*
 * Stand-in for the Wearable data layer (the device link between phone and watch), which only the
 * Play services app of a device can reach: a small working replacement that keeps one in-process
 * store of data items by path, so phone and watch code in one process talk through it.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wearable {

    public static final Object API = new Object();

    public static final DataApi DataApi = new DataLayer();

    public static final NodeApi NodeApi = new NodeApi() {
        /**
         * Phone and watch share this process, so no other device is linked.
         */
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.emptyList();
                }
            });
        }
    };

    /**
     * putDataItem stores the item under its path and calls every listener whose client is still
     * connected with a changed event, on the main looper; getDataItems answers the stored items on
     * a path.
     */
    private static final class DataLayer implements DataApi {

        private final Map<String, DataItem> items = new HashMap<>();
        private final List<Map.Entry<GoogleApiClient, DataListener>> listeners = new ArrayList<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public synchronized void addListener(GoogleApiClient client, DataListener listener) {
            listeners.add(new AbstractMap.SimpleImmutableEntry<>(client, listener));
        }

        @Override
        public synchronized void removeListener(GoogleApiClient client, DataListener listener) {
            listeners.remove(new AbstractMap.SimpleImmutableEntry<>(client, listener));
        }

        @Override
        public synchronized void putDataItem(GoogleApiClient client, PutDataRequest request) {
            final DataItem item = new DataItem(new Uri.Builder().scheme("wear").authority("local")
                    .path(request.path).build(), request.data);
            items.put(request.path, item);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DataEvent event = new DataEvent() {
                        @Override
                        public int getType() {
                            return TYPE_CHANGED;
                        }

                        @Override
                        public DataItem getDataItem() {
                            return item;
                        }
                    };
                    for (Map.Entry<GoogleApiClient, DataListener> listener : connectedListeners()) {
                        listener.getValue().onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    }
                }
            });
        }

        @Override
        public synchronized PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            DataItem item = items.get(uri.getPath());
            return new PendingResult<>(new DataItemBuffer(item == null
                    ? Collections.<DataItem>emptyList() : Collections.singletonList(item)));
        }

        private synchronized List<Map.Entry<GoogleApiClient, DataListener>> connectedListeners() {
            for (Map.Entry<GoogleApiClient, DataListener> listener : new ArrayList<>(listeners)) {
                if (!listener.getKey().isConnected()) {
                    listeners.remove(listener);
                }
            }
            return new ArrayList<>(listeners);
        }
    }
}
