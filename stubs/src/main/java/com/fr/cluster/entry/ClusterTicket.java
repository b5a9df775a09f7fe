// Replacement for the cluster framework's ticket: a part that takes part in a cluster. The program runs as one node, so no ticket is ever called.
package com.fr.cluster.entry;

import com.fr.cluster.core.ClusterNode;

public interface ClusterTicket {

    void beforeJoin();

    void approach(ClusterToolKit kit);

    void catchUpWith(ClusterNode clusterNode);

    void onLeft();
}
