package com.fr.decision.webservice.v10.backup.module;

/**
 * The settings folder ("config") of the program's home folder.
 */
public class ConfigBackup extends BaseModuleBackup {
}
