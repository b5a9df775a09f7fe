/*
 * Logout record whose only entry point is build, which constructs it and submits it before
 * returning it.
 */
package com.fr.decision.record;

/**
 * The audit record of a logout.
 */
public class LogoutMessage extends LogInOutMessage {

    private LogoutMessage(String ip, String username, String roles) {
        super(ip, username, roles);
    }

    public static LogoutMessage build(String ip, String username, String roles) {
        return submit(new LogoutMessage(ip, username, roles));
    }
}
