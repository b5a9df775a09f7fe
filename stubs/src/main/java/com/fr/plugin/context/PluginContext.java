// Replacement for the framework's plugin context: one installed plugin.
package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

public interface PluginContext {

    String getID();

    boolean isActive();

    /**
     * Whether the plugin provides something under the given mark in the module.
     */
    boolean contain(PluginModule module, String mark);

    PluginRuntime getRuntime();
}
