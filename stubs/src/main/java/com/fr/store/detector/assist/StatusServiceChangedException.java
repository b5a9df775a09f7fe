// Replacement for the state service's error: the store was reached but the change was not applied.
package com.fr.store.detector.assist;

public class StatusServiceChangedException extends RuntimeException {

    public StatusServiceChangedException() {
        super("The state service was not changed");
    }
}
