// Replacement for the cluster framework's entry point. The program runs as one node and is never clustered:
// the view holds this node only, remote calls run locally, locks are in-process.
package com.fr.cluster;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.lock.ClusterLockFactory;

public class ClusterBridge {

    private static final ClusterConfig CONFIG = new ClusterConfig();
    private static final ClusterView VIEW = new ClusterView();
    private static final ClusterLockFactory LOCK_FACTORY = new ClusterLockFactory();

    private ClusterBridge() {
    }

    /**
     * Never clustered: a single node runs, whatever the configured flag says.
     */
    public static boolean isClusterMode() {
        return false;
    }

    public static ClusterConfig getConfig() {
        return CONFIG;
    }

    public static ClusterView getView() {
        return VIEW;
    }

    public static ClusterLockFactory getLockFactory() {
        return LOCK_FACTORY;
    }

    public static void setNodeName(String nodeId, String name) {
        ClusterNode node = VIEW.getNodeById(nodeId);
        if (node != null && name != null) {
            node.setName(name);
        }
    }

    public static void setNodeIP(String nodeId, String ip) {
        ClusterNode node = VIEW.getNodeById(nodeId);
        if (node != null && ip != null) {
            node.setIP(ip);
        }
    }

    public static void setNodHttpPort(String nodeId, int port) {
        ClusterNode node = VIEW.getNodeById(nodeId);
        if (node != null) {
            node.setHttpPort(port);
        }
    }
}
