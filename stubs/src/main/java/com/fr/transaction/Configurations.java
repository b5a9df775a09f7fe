// Replacement for the framework's configuration transactions: runs each write alone, in memory.
package com.fr.transaction;

import com.fr.log.FineLoggerFactory;

public class Configurations {

    private Configurations() {
    }

    /**
     * Runs the worker while no other write runs. Returns false, after logging, when it fails.
     */
    public static synchronized boolean update(Worker worker) {
        try {
            worker.run();
            return true;
        } catch (RuntimeException e) {
            FineLoggerFactory.getLogger().error(e, "configuration update failed: {}", e.getMessage());
            return false;
        }
    }
}
