// Replacement for the cluster framework's empty ticket: for a part that has nothing to share with other nodes.
package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

public class ClusterTicketAdaptor implements ClusterTicket {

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
}
