// Replacement for the framework's plugin filter.
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

public interface PluginFilter {

    boolean accept(PluginContext context);
}
