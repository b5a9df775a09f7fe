/*
 * Runs sample on a single daemon thread every five seconds between startMonitor and stopMonitor,
 * appending one CPU map and one memory map to two bounded lists. All methods share the instance
 * lock, so readers get copies made of whole samples while the timer writes. Each sample checks
 * whether the JVM bean has the com.sun extension; without it, the load and physical-memory values
 * are reported as -1.
 */
package com.fr.decision.system.monitor;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Samples this node's CPU load and memory every few seconds while started, keeping the last
 * samples. A load the runtime cannot tell is -1.
 */
public class EstimateMonitor {

    private static final long PERIOD_SECONDS = 5;
    /**
     * Sixty samples taken five seconds apart keep about the last five minutes.
     */
    private static final int KEPT = 60;

    private static final EstimateMonitor INSTANCE = new EstimateMonitor();

    private final LinkedList<Map<String, Object>> cpu = new LinkedList<Map<String, Object>>();
    private final LinkedList<Map<String, Object>> memory = new LinkedList<Map<String, Object>>();
    private ScheduledExecutorService timer;

    public static EstimateMonitor getInstance() {
        return INSTANCE;
    }

    private EstimateMonitor() {
    }

    public synchronized void startMonitor() {
        // A second start while running does nothing, so the schedule is never doubled.
        if (timer != null) {
            return;
        }
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "estimate-monitor");
            // A daemon thread, so a running monitor does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
        // An initial delay of 0 takes a first sample at once, so readers see data right after
        // start.
        timer.scheduleAtFixedRate(this::sample, 0, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Stops sampling and forgets the samples.
     */
    public synchronized void stopMonitor() {
        if (timer != null) {
            // shutdownNow also interrupts a sample in progress; timer is set to null so a later
            // start builds a new executor.
            timer.shutdownNow();
            timer = null;
        }
        cpu.clear();
        memory.clear();
    }

    /**
     * @return the kept CPU samples, oldest first: time (ms), system and process load (0..1)
     */
    public synchronized List<Map<String, Object>> getCPUInfo() {
        // Returns a copy of the list, so callers can iterate it without holding the lock; the maps
        // inside are shared with the monitor but never changed after being kept.
        return new ArrayList<Map<String, Object>>(cpu);
    }

    /**
     * @return the kept memory samples, oldest first: time (ms), heap max and used, physical total and free (bytes)
     */
    public synchronized List<Map<String, Object>> getMemoryInfo() {
        return new ArrayList<Map<String, Object>>(memory);
    }

    synchronized void sample() {
        long now = System.currentTimeMillis();
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        com.sun.management.OperatingSystemMXBean sun = os instanceof com.sun.management.OperatingSystemMXBean
                ? (com.sun.management.OperatingSystemMXBean) os : null;
        Map<String, Object> load = new LinkedHashMap<String, Object>();
        load.put("time", now);
        // -1D keeps the value a Double in both branches; the com.sun bean itself may also report a
        // negative load when it cannot measure one.
        load.put("systemLoad", sun == null ? -1D : sun.getSystemCpuLoad());
        load.put("processLoad", sun == null ? -1D : sun.getProcessCpuLoad());
        keep(cpu, load);
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> mem = new LinkedHashMap<String, Object>();
        mem.put("time", now);
        mem.put("heapMax", runtime.maxMemory());
        // Used heap is what the JVM has reserved minus what is free in it; for example, 512 MB
        // total and 200 MB free gives 312 MB.
        mem.put("heapUsed", runtime.totalMemory() - runtime.freeMemory());
        mem.put("physicalTotal", sun == null ? -1L : sun.getTotalPhysicalMemorySize());
        mem.put("physicalFree", sun == null ? -1L : sun.getFreePhysicalMemorySize());
        keep(memory, mem);
    }

    private static void keep(LinkedList<Map<String, Object>> samples, Map<String, Object> sample) {
        samples.addLast(sample);
        // Drops the oldest samples until at most KEPT remain; since each call adds only one
        // sample, this removes at most one.
        while (samples.size() > KEPT) {
            samples.removeFirst();
        }
    }
}
