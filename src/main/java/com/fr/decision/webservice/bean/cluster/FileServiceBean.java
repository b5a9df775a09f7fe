/*
 * Holds a file service setting: an open flag, a protocol string, a work root string and a
 * string-keyed map of further options.
 */
package com.fr.decision.webservice.bean.cluster;

import java.util.Map;

public class FileServiceBean {

    private boolean open;
    private String protocol;
    private String workRoot;
    /**
     * Values are untyped Objects, so readers must cast each option, and the map stays null until
     * setConfig is called.
     */
    private Map<String, Object> config;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getWorkRoot() {
        return workRoot;
    }

    public void setWorkRoot(String workRoot) {
        this.workRoot = workRoot;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
