package com.fr.decision.webservice.v10.backup.module;

/**
 * The jar (or classes folder) the program runs from, on a single node.
 */
public class JarBackup extends BaseModuleBackup {
}
