// Replacement for the cluster framework's node traits: a typed value a node reports.
package com.fr.cluster.core;

public class NodeTrait {

    public enum Type {
        CONSISTENCE, START_TIME, ADDRESS
    }

    private final Object value;

    public NodeTrait(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
