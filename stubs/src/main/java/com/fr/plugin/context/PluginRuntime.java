// Replacement for the framework's plugin runtime: the provider objects a running plugin offers, by mark.
package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

import java.util.Set;

public interface PluginRuntime {

    boolean contain(String mark);

    <T> Set<T> get(String mark);

    <T> Set<T> get(PluginModule module, String mark);
}
