package com.fr.decision.webservice.v10.backup.module;

import com.fr.stable.ProductConstants;

import java.io.File;

/**
 * The settings folder ("config") of the program's home folder.
 */
public class ConfigBackup extends BaseModuleBackup {

    @Override
    public String getModuleName() {
        return "config";
    }

    @Override
    protected File getSource() {
        return new File(ProductConstants.getEnvHome(), "config");
    }
}
