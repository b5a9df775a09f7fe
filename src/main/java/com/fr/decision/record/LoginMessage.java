/*
 * Login record whose only entry point is build, which constructs it and submits it before
 * returning it.
 */
package com.fr.decision.record;

/**
 * The audit record of a login.
 */
public class LoginMessage extends LogInOutMessage {

    private LoginMessage(String ip, String username, String roles) {
        super(ip, username, roles);
    }

    public static LoginMessage build(String ip, String username, String roles) {
        return submit(new LoginMessage(ip, username, roles));
    }
}
