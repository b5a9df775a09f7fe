// Replacement for the health checker's report on one module of a node.
package com.fr.cluster.core;

public class FineHealthDetails {

    public enum ModuleType {
        MEMORY
    }

    private final ModuleType moduleType;
    private final int level;
    private final String detail;

    public FineHealthDetails(ModuleType moduleType, int level, String detail) {
        this.moduleType = moduleType;
        this.level = level;
        this.detail = detail;
    }

    public ModuleType moduleType() {
        return moduleType;
    }

    public int getLevel() {
        return level;
    }

    public String getDetail() {
        return detail;
    }
}
