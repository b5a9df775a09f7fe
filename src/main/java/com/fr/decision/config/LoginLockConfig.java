/*
 * Eagerly created singleton holding the login lock target, threshold and duration.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * How failed logins lock: by client ip ("ip") or by user, after how many wrong passwords in a row
 * (0 or less: never) and for how many minutes.
 */
public class LoginLockConfig extends Configuration {

    private static final LoginLockConfig INSTANCE = new LoginLockConfig();

    /**
     * No setter is declared for lockObject, so here it keeps "user".
     */
    private volatile String lockObject = "user";
    /**
     * With the defaults, five wrong passwords in a row lock the user for 30 minutes.
     */
    private volatile int lockTimes = 5;
    private volatile int lockMinutes = 30;

    private LoginLockConfig() {
    }

    public static LoginLockConfig getInstance() {
        return INSTANCE;
    }

    public String getLockObject() {
        return lockObject;
    }

    public int getLockTimes() {
        return lockTimes;
    }

    /**
     * Stored unchecked; a value of 0 or less is kept as it is.
     */
    public void setLockTimes(int lockTimes) {
        this.lockTimes = lockTimes;
    }

    public int getLockMinutes() {
        return lockMinutes;
    }

    public void setLockMinutes(int lockMinutes) {
        this.lockMinutes = lockMinutes;
    }
}
