// Replacement for the cluster framework's network-card selection strategies.
package com.fr.cluster.base;

public enum ClusterNCSelectionStrategy {
    AUTO, MANUAL;

    /**
     * Any letter case; an unknown name is refused.
     */
    public static ClusterNCSelectionStrategy parse(String name) {
        return valueOf(name.trim().toUpperCase());
    }
}
