// Replacement for the framework's logger factory: logs through slf4j.
package com.fr.log;

public class FineLoggerFactory {

    private static final FineLogger LOGGER = new FineLogger(org.slf4j.LoggerFactory.getLogger("com.fr.decision"));

    private FineLoggerFactory() {
    }

    public static FineLogger getLogger() {
        return LOGGER;
    }
}
