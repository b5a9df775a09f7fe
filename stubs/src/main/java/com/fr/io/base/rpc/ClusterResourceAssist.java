// Replacement for the cluster resource helper: one node, so refreshing the cache drops nothing remote.
package com.fr.io.base.rpc;

public class ClusterResourceAssist {

    private static final ClusterResourceAssist INSTANCE = new ClusterResourceAssist();

    public static ClusterResourceAssist getInstance() {
        return INSTANCE;
    }

    /**
     * Resources are read from the home folder on every call, so there is no cache to drop.
     */
    public void refreshCache() {
    }
}
