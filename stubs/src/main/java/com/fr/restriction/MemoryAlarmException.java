// Replacement for the framework's memory alarm: thrown when a job would use too much memory.
package com.fr.restriction;

public class MemoryAlarmException extends RuntimeException {

    public MemoryAlarmException(String message) {
        super(message);
    }
}
