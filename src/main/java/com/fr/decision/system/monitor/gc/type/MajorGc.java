/*
 * Classifies a collector as major when its name is exactly one of a fixed list of old-generation
 * and whole-heap collector names that the JVM reports; the comparison is exact and case-sensitive.
 */
package com.fr.decision.system.monitor.gc.type;

import java.util.Arrays;
import java.util.List;

/**
 * Collections of the old generation or the whole heap.
 */
public class MajorGc implements GcType {

    /**
     * A name in neither this list nor MinorGc's makes match return null unless some other
     * registered type accepts it.
     */
    private static final List<String> COLLECTORS = Arrays.asList(
            "MarkSweepCompact", "PS MarkSweep", "ConcurrentMarkSweep", "G1 Old Generation", "G1 Mixed Generation",
            "ZGC", "ZGC Major Cycles", "Shenandoah Cycles");

    @Override
    public String getName() {
        return "major";
    }

    @Override
    public boolean accept(String collectorName) {
        return COLLECTORS.contains(collectorName);
    }
}
