// Replacement for the cluster framework's key under which activators add their cluster tickets.
package com.fr.cluster.entry;

import com.fr.module.StableKey;

public class ClusterTicketKey {

    public static final StableKey<ClusterTicket> KEY = new StableKey<ClusterTicket>() {
    };

    private ClusterTicketKey() {
    }
}
