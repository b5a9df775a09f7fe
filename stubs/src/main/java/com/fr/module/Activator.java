// Replacement for the framework's module activator: one part of the program in the module tree.
package com.fr.module;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.stable.Filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Activator {

    private Module module;
    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<Listener<?>>();

    public abstract void start();

    public abstract void stop();

    public Module getModule() {
        return module;
    }

    void setModule(Module module) {
        this.module = module;
    }

    public <T> T leftFindSingleton(Class<T> type) {
        return module.leftFindSingleton(type);
    }

    @SafeVarargs
    public final <T> void addMutable(StableKey<T> key, T... values) {
        module.addMutable(key, values);
    }

    public <T> List<T> findMutable(StableKey<T> key) {
        return module.findMutable(key);
    }

    /**
     * The listener is removed when this activator's module stops.
     */
    public <T> void listenEvent(Event<T> event, Listener<T> listener) {
        listenEvent(event, listener, null);
    }

    public <T> void listenEvent(Event<T> event, Listener<T> listener, Filter<T> filter) {
        listeners.add(listener);
        EventDispatcher.listen(event, listener, filter);
    }

    void stopListening() {
        for (Listener<?> listener : listeners) {
            EventDispatcher.stopListen(listener);
        }
        listeners.clear();
    }
}
