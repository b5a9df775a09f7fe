// Stand-in for the plugin store's constants: the store is not reachable here, so its cluster ticket has nothing to share.
package com.fr.plugin;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterToolKit;

public final class PluginStoreConstants {

    private static final ClusterTicket CLUSTER_TICKET = new ClusterTicket() {
        @Override
        public void beforeJoin() {
        }

        @Override
        public void approach(ClusterToolKit kit) {
        }

        @Override
        public void catchUpWith(ClusterNode clusterNode) {
        }

        @Override
        public void onLeft() {
        }
    };

    private PluginStoreConstants() {
    }

    public static ClusterTicket getClusterTicket() {
        return CLUSTER_TICKET;
    }
}
