// Replacement for the cluster lock factory: one node, so the locks are this process's own.
package com.fr.cluster.lock;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ClusterLockFactory {

    private final Map<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

    public ReentrantLock get(String name) {
        return locks.computeIfAbsent(name, k -> new ReentrantLock());
    }

    /**
     * One line per lock: its name and whether it is held.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ReentrantLock> entry : new TreeMap<String, ReentrantLock>(locks).entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue().isLocked() ? " locked" : " free").append('\n');
        }
        return sb.toString();
    }

    /**
     * Forgets every lock, so that nothing stays blocked on a lock whose holder is gone.
     */
    public void releaseLocks() {
        locks.clear();
    }
}
