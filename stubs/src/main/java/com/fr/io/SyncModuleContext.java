// Replacement for the cluster file-sync module. One node: there is nothing to sync, the settings are kept.
package com.fr.io;

import com.fr.cluster.ClusterBridge;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.sync.config.ResourceSyncConfig;

public class SyncModuleContext {

    public enum BuildStatus {
        STANDALONE
    }

    private static final FsyncContext FSYNC_CONTEXT = new FsyncContext();

    private SyncModuleContext() {
    }

    public static FsyncContext getFsyncContext() {
        return FSYNC_CONTEXT;
    }

    public static void setCacheMode(CacheMode mode) {
        ResourceCacheConfig.getInstance().setMode(mode);
    }

    /**
     * Only a node of this cluster can be the calibration node.
     */
    public static void setCalibrationNode(String nodeId) {
        if (ClusterBridge.getView().getNodeById(nodeId) == null) {
            throw new IllegalArgumentException("Unknown node " + nodeId);
        }
        ResourceSyncConfig.getInstance().setCalibrationNode(nodeId);
    }

    public static BuildStatus getBuildStatus() {
        return BuildStatus.STANDALONE;
    }

    public static class FsyncContext {

        public void resetCalibrationNode() {
            ResourceSyncConfig.getInstance().setCalibrationNode("");
        }
    }
}
