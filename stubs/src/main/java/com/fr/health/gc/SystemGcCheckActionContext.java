// Replacement for the health checker's GC check: runs the registered actions once a minute on a daemon thread.
package com.fr.health.gc;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SystemGcCheckActionContext {

    private static final List<SystemGcCheckAction> ACTIONS = new CopyOnWriteArrayList<SystemGcCheckAction>();
    private static ScheduledExecutorService executor;

    private SystemGcCheckActionContext() {
    }

    public static synchronized void registerAction(SystemGcCheckAction action) {
        ACTIONS.add(action);
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "gc-check");
                thread.setDaemon(true);
                return thread;
            });
            executor.scheduleWithFixedDelay(SystemGcCheckActionContext::checkAll, 1, 1, TimeUnit.MINUTES);
        }
    }

    static void checkAll() {
        for (SystemGcCheckAction action : ACTIONS) {
            try {
                action.check();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
