/*
 * Wraps a single int lifecycle value, which reads 0 until set and is stored without a range check.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The lifecycle setting of the data connections.
 */
public class LifecycleConfigBean {

    private int lifeCycle;

    public int getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
    }
}
