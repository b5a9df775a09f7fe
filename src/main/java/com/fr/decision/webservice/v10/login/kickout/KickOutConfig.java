package com.fr.decision.webservice.v10.login.kickout;

import com.fr.decision.mobile.terminal.TerminalHandler;

/**
 * Whom to sign out, why (the exception their clients are told of) and on which terminal
 * (null: every terminal).
 */
public class KickOutConfig {

    private final Exception exception;
    private final String[] userNames;
    private final TerminalHandler terminal;

    public KickOutConfig(Exception exception, String... userNames) {
        this(exception, null, userNames);
    }

    public KickOutConfig(Exception exception, TerminalHandler terminal, String... userNames) {
        this.exception = exception;
        this.terminal = terminal;
        this.userNames = userNames;
    }

    public Exception getException() {
        return exception;
    }

    public String[] getUserNames() {
        return userNames;
    }

    public TerminalHandler getTerminal() {
        return terminal;
    }
}
