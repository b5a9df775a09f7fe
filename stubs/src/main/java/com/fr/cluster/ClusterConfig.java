// Replacement for the cluster framework's settings, held in memory.
package com.fr.cluster;

import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;

public class ClusterConfig {

    public enum IPVersion {
        IPV4, IPV6
    }

    private volatile boolean cluster = false;
    private volatile ClusterConnectionProtocol protocol = ClusterConnectionProtocol.TCP;
    private volatile ClusterNCSelectionStrategy strategy = ClusterNCSelectionStrategy.AUTO;

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public IPVersion getIPVersion() {
        return Boolean.getBoolean("java.net.preferIPv6Addresses") ? IPVersion.IPV6 : IPVersion.IPV4;
    }

    public ClusterConnectionProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(ClusterConnectionProtocol protocol) {
        this.protocol = protocol;
    }

    public ClusterNCSelectionStrategy getNCSelectionStrategy() {
        return strategy;
    }

    public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        this.strategy = strategy;
    }
}
