/*
 * Eagerly created singleton holding two call-limit numbers.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Limits on calls of paid or abusable interfaces (captcha, test mail, test SMS).
 */
public class APILimitConfig extends Configuration {

    private static final APILimitConfig INSTANCE = new APILimitConfig();

    /**
     * No setter is declared, so within this class the values stay at their initial 60 and 100.
     */
    private volatile long callInterval = 60;
    private volatile int maxCallCount = 100;

    private APILimitConfig() {
    }

    public static APILimitConfig getInstance() {
        return INSTANCE;
    }

    public long getCallInterval() {
        return callInterval;
    }

    public int getMaxCallCount() {
        return maxCallCount;
    }
}
