// Stand-in for the plugin manager: no plugins are installed, so no context is ever found.
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PluginManager {

    private static final List<PluginContext> INSTALLED = Collections.emptyList();

    private PluginManager() {
    }

    public static List<PluginContext> getContexts(PluginFilter filter) {
        List<PluginContext> result = new ArrayList<PluginContext>();
        for (PluginContext context : INSTALLED) {
            if (filter.accept(context)) {
                result.add(context);
            }
        }
        return result;
    }
}
