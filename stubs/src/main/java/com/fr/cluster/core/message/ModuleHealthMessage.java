// Replacement for the health checker's message about one module, as the admin screens show it.
package com.fr.cluster.core.message;

public class ModuleHealthMessage {

    private String module;
    private int level;
    private String detail;

    public static ModuleHealthMessage build(String module, int level, String detail) {
        ModuleHealthMessage message = new ModuleHealthMessage();
        message.module = module;
        message.level = level;
        message.detail = detail;
        return message;
    }

    public String getModule() {
        return module;
    }

    public int getLevel() {
        return level;
    }

    public String getDetail() {
        return detail;
    }
}
