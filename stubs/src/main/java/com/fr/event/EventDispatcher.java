// Replacement for the framework's event dispatcher: listeners run in process, in the order they were added.
package com.fr.event;

import com.fr.stable.Filter;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {

    private static final Map<Event<?>, List<Registration<?>>> LISTENERS = new ConcurrentHashMap<Event<?>, List<Registration<?>>>();

    private EventDispatcher() {
    }

    public static <T> void listen(Event<T> event, Listener<T> listener) {
        listen(event, listener, null);
    }

    /**
     * The listener hears the event only for params the filter accepts (all of them without a filter).
     */
    public static <T> void listen(Event<T> event, Listener<T> listener, Filter<T> filter) {
        LISTENERS.computeIfAbsent(event, k -> new CopyOnWriteArrayList<Registration<?>>()).add(new Registration<T>(listener, filter));
    }

    public static void stopListen(Listener<?> listener) {
        for (List<Registration<?>> list : LISTENERS.values()) {
            list.removeIf(registration -> registration.listener == listener);
        }
    }

    /**
     * Calls every listener of the event in turn. A failing listener is logged and the others still run.
     */
    @SuppressWarnings("unchecked")
    public static <T> void fire(Event<T> event, T param) {
        List<Registration<?>> list = LISTENERS.get(event);
        if (list == null) {
            return;
        }
        for (Registration<?> registration : list) {
            Registration<T> r = (Registration<T>) registration;
            if (r.filter != null && !r.filter.accept(param)) {
                continue;
            }
            try {
                r.listener.on(event, param);
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(EventDispatcher.class).error(e.getMessage(), e);
            }
        }
    }

    private static class Registration<T> {
        private final Listener<T> listener;
        private final Filter<T> filter;

        Registration(Listener<T> listener, Filter<T> filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }
}
