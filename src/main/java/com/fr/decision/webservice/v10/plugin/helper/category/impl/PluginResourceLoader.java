/*
 * Holds one ClusterTicketAdaptor, created when the class loads, and gives every caller that same
 * instance; the private constructor leaves only the static accessor.
 */
package com.fr.decision.webservice.v10.plugin.helper.category.impl;

import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;

/**
 * Loads the plugin store's category resources. No plugins are installed and the plugin store is not reachable, so its cluster ticket
 * has nothing to share with other nodes.
 */
public class PluginResourceLoader {

    private static final ClusterTicket CLUSTER_TICKET = new ClusterTicketAdaptor();

    private PluginResourceLoader() {
    }

    public static ClusterTicket getClusterTicket() {
        return CLUSTER_TICKET;
    }
}
