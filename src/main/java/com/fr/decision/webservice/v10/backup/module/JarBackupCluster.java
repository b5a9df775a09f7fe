package com.fr.decision.webservice.v10.backup.module;

/**
 * The program's jar when it runs as a cluster (each node copies its own).
 */
public class JarBackupCluster extends JarBackup {
}
