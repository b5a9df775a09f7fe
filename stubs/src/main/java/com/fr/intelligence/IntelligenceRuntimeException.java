// Replacement for the framework's coded runtime exception.
package com.fr.intelligence;

public abstract class IntelligenceRuntimeException extends RuntimeException {

    public IntelligenceRuntimeException() {
        super();
    }

    public IntelligenceRuntimeException(String message) {
        super(message);
    }

    public IntelligenceRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntelligenceRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * The error code sent to clients.
     */
    public abstract String errorCode();
}
