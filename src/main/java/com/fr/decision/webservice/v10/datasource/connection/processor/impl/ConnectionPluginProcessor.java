/*
 * init registers one listener for the plugin BeforeStop event. It fires only for plugins whose
 * runtime contains the ConnectionProvider point, and it calls ConnectionService.shutdownAll, which
 * closes every client's connections, not only those using the stopping plugin. Nothing is listened
 * to until init has been called.
 */
package com.fr.decision.webservice.v10.datasource.connection.processor.impl;

import com.fr.decision.webservice.v10.datasource.connection.ConnectionService;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventType;

/**
 * Follows plugins that provide database connection kinds: when one stops, the connections held
 * open for status watching are closed, since their driver may go with it.
 */
public class ConnectionPluginProcessor {

    public static final ConnectionPluginProcessor KEY = new ConnectionPluginProcessor();

    /**
     * Extension point name checked in the runtime of the stopping plugin.
     */
    private static final String PROVIDER = "ConnectionProvider";

    public void init() {
        EventDispatcher.listen(PluginEventType.BeforeStop, new Listener<PluginContext>() {
            @Override
            public void on(Event event, PluginContext context) {
                ConnectionService.getInstance().shutdownAll();
            }
        }, context -> context.getRuntime().contain(PROVIDER));
    }
}
