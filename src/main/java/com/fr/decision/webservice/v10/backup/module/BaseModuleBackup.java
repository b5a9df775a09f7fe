package com.fr.decision.webservice.v10.backup.module;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A part of the program that a backup copies: the files of one module (see DecCst.Backup.Module).
 */
public abstract class BaseModuleBackup {

    private static final List<BaseModuleBackup> BACKUPS = new CopyOnWriteArrayList<BaseModuleBackup>();

    public static void register(BaseModuleBackup backup) {
        if (backup != null) {
            BACKUPS.add(backup);
        }
    }

    /**
     * @return the first registered backup of the module that applies to this program, or null
     */
    public static BaseModuleBackup getModuleBackup(String moduleName) {
        for (BaseModuleBackup backup : BACKUPS) {
            if (backup.getModuleName().equals(moduleName) && backup.accept()) {
                return backup;
            }
        }
        return null;
    }

    public static void reset() {
        BACKUPS.clear();
    }

    public abstract String getModuleName();

    /**
     * @return the file or folder the module keeps its data in
     */
    protected abstract File getSource();

    protected boolean accept() {
        return true;
    }

    /**
     * Copies the module's file or folder into folder/moduleName; a module without data copies nothing.
     *
     * @return false when there was nothing to copy
     */
    public boolean backup(File folder) throws IOException {
        File source = getSource();
        if (source == null || !source.exists()) {
            return false;
        }
        File target = new File(folder, getModuleName());
        if (source.isDirectory()) {
            FileUtils.copyDirectory(source, target);
        } else {
            FileUtils.copyFileToDirectory(source, target);
        }
        return true;
    }
}
