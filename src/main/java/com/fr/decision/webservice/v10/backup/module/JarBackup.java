package com.fr.decision.webservice.v10.backup.module;

import com.fr.cluster.ClusterBridge;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The jar (or classes folder) the program runs from, on a single node.
 */
public class JarBackup extends BaseModuleBackup {

    @Override
    public String getModuleName() {
        return "jar";
    }

    @Override
    protected File getSource() {
        try {
            return new File(JarBackup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    protected boolean accept() {
        return !ClusterBridge.isClusterMode();
    }
}
