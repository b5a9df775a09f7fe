// Replacement for the framework's event type: an event whose listeners receive a T.
package com.fr.event;

public interface Event<T> {
}
