// Replacement for the framework's cloud centre setting, held in memory; off by default (the cloud centre is not reachable here).
package com.fr.general;

import com.fr.config.Configuration;

public class CloudCenterConfig extends Configuration {

    private static final CloudCenterConfig INSTANCE = new CloudCenterConfig();

    private volatile boolean online = false;

    private CloudCenterConfig() {
    }

    public static CloudCenterConfig getInstance() {
        return INSTANCE;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
