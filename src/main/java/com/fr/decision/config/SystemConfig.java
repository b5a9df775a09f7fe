/*
 * Holds one shared, volatile init status string that any thread can read or replace; nothing here
 * checks the value being set.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * The state of the system's first start: empty until set up, then "success" or "fail".
 */
public class SystemConfig extends Configuration {

    private static final SystemConfig INSTANCE = new SystemConfig();

    private volatile String serverInitStatus = "";

    private SystemConfig() {
    }

    /**
     * Always returns the instance built when the class loads.
     */
    public static SystemConfig getInstance() {
        return INSTANCE;
    }

    public String getServerInitStatus() {
        return serverInitStatus;
    }

    public void setServerInitStatus(String serverInitStatus) {
        this.serverInitStatus = serverInitStatus;
    }
}
