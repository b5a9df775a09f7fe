/*
 * Holds a status service setting as an open flag, a system string and a string-keyed map of Object
 * options, all stored by reference and null or false until set.
 */
package com.fr.decision.webservice.bean.cluster;

import java.util.Map;

public class StatusServiceBean {

    private boolean open;
    private String system;
    private Map<String, Object> config;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
