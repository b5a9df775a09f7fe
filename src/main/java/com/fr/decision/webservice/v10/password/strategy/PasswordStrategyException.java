/*
 * Carries whichever code it was built with, so one class serves all three password rule failures;
 * the message is the text the caller passes.
 */
package com.fr.decision.webservice.v10.password.strategy;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * A password breaks the password rules. At login the message is the login token, with which
 * the password can then be changed.
 */
public class PasswordStrategyException extends IntelligenceRuntimeException {

    /**
     * The password is older than the rules allow.
     */
    public static final String NEED_UPDATE = "21300211";
    /**
     * The password is too weak.
     */
    public static final String TOO_WEAK = "21300212";
    /**
     * The password was used before.
     */
    public static final String USED_BEFORE = "21300213";

    private final String errorCode;

    /**
     * errorCode is kept as given, with no check that it is one of the three codes.
     */
    public PasswordStrategyException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    @Override
    public String errorCode() {
        return errorCode;
    }
}
