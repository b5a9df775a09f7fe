/*
 * Singleton configuration holding how many days login records are kept.
 */
package com.fr.decision.webservice.v10.log;

import com.fr.config.Configuration;

/**
 * How long the login records are kept, in days (0 or less: forever).
 */
public class LogConfig extends Configuration {

    private static final LogConfig INSTANCE = new LogConfig();

    /**
     * Defaults to 30; volatile, so readers on other threads see the latest value.
     */
    private volatile int keepDays = 30;

    private LogConfig() {
    }

    static LogConfig getInstance() {
        return INSTANCE;
    }

    public int getKeepDays() {
        return keepDays;
    }
}
