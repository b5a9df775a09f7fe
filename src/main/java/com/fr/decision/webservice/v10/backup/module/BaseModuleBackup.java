/*
 * Static registry of backup modules that subclasses are added to through register, and that reset
 * empties.
 */
package com.fr.decision.webservice.v10.backup.module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A part of the program that a backup copies (see DecCst.Backup.Module), kept in a registry.
 */
public abstract class BaseModuleBackup {

    /**
     * Copy-on-write, so registering or clearing while another thread reads does not throw.
     */
    private static final List<BaseModuleBackup> BACKUPS = new CopyOnWriteArrayList<BaseModuleBackup>();

    public static void register(BaseModuleBackup backup) {
        // Null is skipped, but duplicates are kept.
        if (backup != null) {
            BACKUPS.add(backup);
        }
    }

    public static void reset() {
        BACKUPS.clear();
    }
}
