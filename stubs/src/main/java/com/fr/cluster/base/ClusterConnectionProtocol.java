// Replacement for the cluster framework's connection protocols.
package com.fr.cluster.base;

public enum ClusterConnectionProtocol {
    TCP, UDP;

    /**
     * Any letter case; an unknown name is refused.
     */
    public static ClusterConnectionProtocol parse(String name) {
        return valueOf(name.trim().toUpperCase());
    }
}
