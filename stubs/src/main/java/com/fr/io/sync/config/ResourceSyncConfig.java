// Replacement for the file-sync setting of a cluster: the calibration node, held in memory.
package com.fr.io.sync.config;

import com.fr.config.Configuration;

public class ResourceSyncConfig extends Configuration {

    private static final ResourceSyncConfig INSTANCE = new ResourceSyncConfig();

    private volatile String calibrationNode = "";

    public static ResourceSyncConfig getInstance() {
        return INSTANCE;
    }

    public String getCalibrationNode() {
        return calibrationNode;
    }

    public void setCalibrationNode(String calibrationNode) {
        this.calibrationNode = calibrationNode == null ? "" : calibrationNode;
    }
}
