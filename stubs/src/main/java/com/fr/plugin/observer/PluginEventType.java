// Replacement for the framework's plugin life-cycle events; fired with the plugin's context.
package com.fr.plugin.observer;

import com.fr.event.Event;
import com.fr.plugin.context.PluginContext;

public enum PluginEventType implements Event<PluginContext> {
    AfterRun, BeforeStop, AfterForbid
}
