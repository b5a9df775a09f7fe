// Replacement for the framework's logger: slf4j with {} placeholders.
package com.fr.log;

import org.slf4j.Logger;

public class FineLogger {

    private final Logger logger;

    FineLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }

    /**
     * Logs the message with the throwable's stack trace.
     */
    public void error(Throwable e, String msg, Object... args) {
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = e;
        logger.error(msg, all);
    }
}
