/*
 * Uses the token as its message, so DecisionExceptionHandler returns the token beside the fixed
 * code; no localized text is looked up.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * The message is the login token that the captcha check must be done with.
 */
public class UnverifiedCaptchaException extends IntelligenceRuntimeException {

    public UnverifiedCaptchaException(String token) {
        super(token);
    }

    @Override
    public String errorCode() {
        return "21300404";
    }
}
