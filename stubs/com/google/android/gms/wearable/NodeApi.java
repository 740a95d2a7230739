/*
 * Stand-in for the Wearable data layer's NodeApi.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    /**
     * Lacks the library result's getStatus().
     */
    interface GetConnectedNodesResult {
        List<Node> getNodes();
    }
}
