package com.fr.decision.webservice.v10.backup.module;

import com.fr.stable.ProductConstants;

import java.io.File;

/**
 * The plugins folder of the program's home folder (none are installed, so it is usually absent).
 */
public class PluginsBackup extends BaseModuleBackup {

    @Override
    public String getModuleName() {
        return "plugins";
    }

    @Override
    protected File getSource() {
        return new File(ProductConstants.getEnvHome(), "plugins");
    }
}
