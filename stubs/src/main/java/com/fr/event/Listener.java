// Replacement for the framework's event listener.
package com.fr.event;

public interface Listener<T> {

    void on(Event event, T param);
}
