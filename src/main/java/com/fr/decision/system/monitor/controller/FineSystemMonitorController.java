/*
 * Passes the samples that EstimateMonitor keeps to the page, and pick chooses between the whole
 * list and its last element by status. Both readers go through the same pick.
 */
package com.fr.decision.system.monitor.controller;

import com.fr.decision.system.monitor.EstimateMonitor;

import java.util.List;
import java.util.Map;

/**
 * What the monitor page reads of this node. The status "single" asks for the latest sample only
 * (null before the first one); any other status for all kept samples, oldest first.
 */
public class FineSystemMonitorController {

    private static final String SINGLE = "single";

    private static final FineSystemMonitorController INSTANCE = new FineSystemMonitorController();

    public static FineSystemMonitorController getInstance() {
        return INSTANCE;
    }

    private FineSystemMonitorController() {
    }

    public Object getRealTimeCPUInfo(String status) {
        return pick(EstimateMonitor.getInstance().getCPUInfo(), status);
    }

    public Object getRealTimeMemoryInfo(String status) {
        return pick(EstimateMonitor.getInstance().getMemoryInfo(), status);
    }

    private static Object pick(List<Map<String, Object>> samples, String status) {
        // The constant is on the left, so a null status returns all samples instead of failing.
        if (SINGLE.equals(status)) {
            // The newest sample is last because EstimateMonitor appends at the end; with three
            // samples kept, this returns index 2.
            return samples.isEmpty() ? null : samples.get(samples.size() - 1);
        }
        // The list is already a copy from EstimateMonitor, so the caller may keep it.
        return samples;
    }
}
