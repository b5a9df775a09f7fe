/*
 * Runtime error raised when a captcha could not be delivered, carrying the caller's text and
 * always error code 21300405.
 */
package com.fr.decision.webservice.impl.captcha;

import com.fr.intelligence.IntelligenceRuntimeException;

/**
 * The captcha could not be sent; the message is the platform's answer.
 */
public class CaptchaSendFailException extends IntelligenceRuntimeException {

    public CaptchaSendFailException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300405";
    }
}
