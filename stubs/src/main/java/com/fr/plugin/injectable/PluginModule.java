// Replacement for the framework's plugin modules: the parts of the program a plugin can extend.
package com.fr.plugin.injectable;

public enum PluginModule {
    ExtraDecision
}
