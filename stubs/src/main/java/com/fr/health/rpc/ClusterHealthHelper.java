// Replacement for the cluster health helper: checks the memory of this node, the only one.
package com.fr.health.rpc;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.FineHealthDetails;

public class ClusterHealthHelper {

    private static final int HEALTHY = 0;
    private static final int WARNING = 1;

    private ClusterHealthHelper() {
    }

    /**
     * The memory health of the node; no details for an unknown node. Over 90 % of the heap in use is a warning.
     */
    public static FineHealthDetails[] getNodeHealth(String nodeId) {
        if (ClusterBridge.getView().getNodeById(nodeId) == null) {
            return new FineHealthDetails[0];
        }
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        long percent = used * 100 / runtime.maxMemory();
        return new FineHealthDetails[]{
                new FineHealthDetails(FineHealthDetails.ModuleType.MEMORY, percent > 90 ? WARNING : HEALTHY, percent + "%")
        };
    }
}
