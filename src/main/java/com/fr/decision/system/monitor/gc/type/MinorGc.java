/*
 * Claims collectors whose name is exactly one of a fixed list of young-generation collector names;
 * the comparison is exact and case-sensitive, and any other name is left to other types.
 */
package com.fr.decision.system.monitor.gc.type;

import java.util.Arrays;
import java.util.List;

/**
 * Collections of the young generation.
 */
public class MinorGc implements GcType {

    private static final List<String> COLLECTORS = Arrays.asList(
            "Copy", "PS Scavenge", "ParNew", "G1 Young Generation", "ZGC Minor Cycles", "Shenandoah Pauses");

    @Override
    public String getName() {
        return "minor";
    }

    @Override
    public boolean accept(String collectorName) {
        return COLLECTORS.contains(collectorName);
    }
}
