package com.fr.decision.webservice.v10.backup.module;

/**
 * The plugins folder of the program's home folder.
 */
public class PluginsBackup extends BaseModuleBackup {
}
