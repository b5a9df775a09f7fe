// Replacement for the framework's data lifecycle setting, held in memory.
package com.fr.data.impl.config;

import com.fr.config.Configuration;

public class LifecycleConfig extends Configuration {

    private static final LifecycleConfig INSTANCE = new LifecycleConfig();

    /**
     * Minutes that data read for a session is kept.
     */
    private volatile int lifeCycle = 30;

    public static LifecycleConfig getInstance() {
        return INSTANCE;
    }

    public int getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }
}
