// Replacement for the state service detector's parameters.
package com.fr.store.detector.assist;

import java.util.Map;

public class DefaultDetectorParameterCollection implements DetectorParameterCollection {

    private boolean open;
    private String system;
    private Map<String, Object> config;

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public String getSystem() {
        return system;
    }

    @Override
    public void setSystem(String system) {
        this.system = system;
    }

    @Override
    public Map<String, Object> getConfig() {
        return config;
    }

    @Override
    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }
}
