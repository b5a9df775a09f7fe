// Replacement for the state service's health watch. The store is this process's memory unless a shared one is
// set, and a shared one that cannot be reached is crashed.
package com.fr.store.assist;

import com.fr.store.StateServerConfig;
import com.fr.store.detector.utils.DetectorUtils;

public class StateServiceHealthHelper {

    private static final StateServiceHealthHelper INSTANCE = new StateServiceHealthHelper();

    public static StateServiceHealthHelper getInstance() {
        return INSTANCE;
    }

    public boolean isCrash() {
        StateServerConfig config = StateServerConfig.getInstance();
        return config.isShareMode() && !DetectorUtils.build(config.getType()).testConnection();
    }
}
