package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * How failed logins lock: by client ip ("ip") or by user.
 */
public class LoginLockConfig extends Configuration {

    private static final LoginLockConfig INSTANCE = new LoginLockConfig();

    private volatile String lockObject = "user";

    private LoginLockConfig() {
    }

    public static LoginLockConfig getInstance() {
        return INSTANCE;
    }

    public String getLockObject() {
        return lockObject;
    }
}
