package com.fr.decision.webservice.v10.backup.module;

import com.fr.cluster.ClusterBridge;

/**
 * The program's jar when it runs as a cluster (each node copies its own).
 */
public class JarBackupCluster extends JarBackup {

    @Override
    protected boolean accept() {
        return ClusterBridge.isClusterMode();
    }
}
