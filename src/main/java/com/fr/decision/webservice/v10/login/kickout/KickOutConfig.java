/*
 * Payload of KickOutUserEvent: the reason exception and the user names given as varargs, neither
 * reassigned after construction.
 */
package com.fr.decision.webservice.v10.login.kickout;

import com.fr.decision.mobile.terminal.TerminalHandler;

/**
 * Whom to sign out, on every terminal (getTerminal gives null), and why (the exception their
 * clients are told of).
 */
public class KickOutConfig {

    private final Exception exception;
    private final String[] userNames;

    public KickOutConfig(Exception exception, String... userNames) {
        this.exception = exception;
        // The array is kept as passed, not copied.
        this.userNames = userNames;
    }

    public Exception getException() {
        return exception;
    }

    public String[] getUserNames() {
        return userNames;
    }

    public TerminalHandler getTerminal() {
        // Always null here; null stands for every terminal, the same meaning FineLoginController
        // gives a null terminal.
        return null;
    }
}
