/*
 * On each call, collects the providers that active plugins registered under a mark in the
 * ExtraDecision module; callers use the one shared instance.
 */
package com.fr.decision;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The providers that running plugins offer to the platform, by mark (the provider's interface name).
 */
public class ExtraDecisionClassManager {

    private static final ExtraDecisionClassManager INSTANCE = new ExtraDecisionClassManager();

    public static ExtraDecisionClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new set with the providers of every active plugin under the mark, in plugin order
     */
    public <T> Set<T> getArray(final String mark) {
        // A LinkedHashSet keeps first-seen order and drops duplicates, so one provider object
        // offered by two plugins appears once.
        Set<T> result = new LinkedHashSet<T>();
        for (PluginContext context : PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Inactive plugins, and plugins with nothing under the mark, are skipped before
                // their runtime is read.
                return context.isActive() && context.contain(PluginModule.ExtraDecision, mark);
            }
        })) {
            result.addAll(context.getRuntime().<T>get(PluginModule.ExtraDecision, mark));
        }
        return result;
    }
}
