/*
 * Keeps a static list of GcType instances shared by the whole JVM. register appends, match returns
 * the first type that accepts, and reset empties the list, after which no collector name matches.
 */
package com.fr.decision.system.monitor.gc.type;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered kinds of garbage collection, asked in the order they were registered.
 */
public class GcTypeFactory {

    /**
     * Copy-on-write, so match can iterate without locking while another thread registers or
     * resets.
     */
    private static final List<GcType> TYPES = new CopyOnWriteArrayList<GcType>();

    private GcTypeFactory() {
    }

    public static void registerGcType(GcType type) {
        if (type != null) {
            // Duplicates are kept; registering a type twice only means match finds the first copy.
            TYPES.add(type);
        }
    }

    /**
     * @return the first type that accepts the collector, or null when none does
     */
    public static GcType match(String collectorName) {
        for (GcType type : TYPES) {
            if (type.accept(collectorName)) {
                return type;
            }
        }
        return null;
    }

    public static void reset() {
        TYPES.clear();
    }
}
