/*
 * Wraps a single name space string, null until set and stored as given.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The Redis key name space.
 */
public class RedisConfigBean {

    private String nameSpace;

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
