/*
 * Compares each collector's running count and time with what the previous check stored under that
 * collector's name. It then classifies the collector through GcTypeFactory to choose between a
 * warning and a debug line. The map is the only state kept between checks, and check is
 * synchronized, so overlapping calls cannot interleave their reads and writes.
 */
package com.fr.decision.system.gc;

import com.fr.decision.system.monitor.gc.type.GcType;
import com.fr.decision.system.monitor.gc.type.GcTypeFactory;
import com.fr.decision.system.monitor.gc.type.MajorGc;
import com.fr.health.gc.SystemGcCheckAction;
import com.fr.log.FineLoggerFactory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

/**
 * On each round, counts the collections and their time since the last round per collector, and
 * warns when a major collection ran (minor ones are logged at debug level).
 */
public class SystemGcCheckActionDefaultImpl implements SystemGcCheckAction {

    /**
     * For each collector name, the count and total time in ms seen at the last check, at index 0
     * and 1.
     */
    private final Map<String, long[]> last = new HashMap<String, long[]>();

    @Override
    public synchronized void check() {
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            long count = bean.getCollectionCount();
            long time = bean.getCollectionTime();
            // The new values are stored before the comparison, so the first check only records a
            // baseline and logs nothing.
            long[] before = last.put(bean.getName(), new long[]{count, time});
            // No new collections since last time, as when the count is 10 both times, means there
            // is nothing to report.
            if (before == null || count <= before[0]) {
                continue;
            }
            GcType type = GcTypeFactory.match(bean.getName());
            String name = type == null ? "unknown" : type.getName();
            // When no registered type matches, type is null, so the round logs at debug as unknown
            // and never as a warning. Example: if the count went from 10 to 12 and the time from
            // 300 to 340, the log says 2 times, 40 ms.
            if (type instanceof MajorGc) {
                FineLoggerFactory.getLogger().warn("{} gc by {}: {} times, {} ms since the last check",
                        name, bean.getName(), count - before[0], time - before[1]);
            } else {
                FineLoggerFactory.getLogger().debug("{} gc by {}: {} times, {} ms since the last check",
                        name, bean.getName(), count - before[0], time - before[1]);
            }
        }
    }
}
