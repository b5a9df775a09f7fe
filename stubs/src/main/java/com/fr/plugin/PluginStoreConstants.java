// Stand-in for the plugin store's constants: the store is not reachable here, so its cluster ticket has nothing to share.
package com.fr.plugin;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;

public final class PluginStoreConstants {

    private static final ClusterTicket CLUSTER_TICKET = new ClusterTicketAdaptor();

    private PluginStoreConstants() {
    }

    public static ClusterTicket getClusterTicket() {
        return CLUSTER_TICKET;
    }
}
