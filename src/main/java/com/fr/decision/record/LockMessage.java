/*
 * Builds a lock audit record stamped with its creation time and hands it straight to the metric
 * registry. The private constructor leaves submit as the only way to make one.
 */
package com.fr.decision.record;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fr.intelli.record.MetricRegistry;

/**
 * The audit record of a login lock: what was locked ("ip" or "user") and its value.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LockMessage {

    private final String lockObject;
    private final String lockedValue;
    /**
     * Taken when the record is built, which is inside submit.
     */
    private final long time = System.currentTimeMillis();

    private LockMessage(String lockObject, String lockedValue) {
        this.lockObject = lockObject;
        this.lockedValue = lockedValue;
    }

    /**
     * Builds the record and submits it.
     */
    public static void submit(String lockObject, String lockedValue) {
        MetricRegistry.getMetric().submit(new LockMessage(lockObject, lockedValue));
    }
}
