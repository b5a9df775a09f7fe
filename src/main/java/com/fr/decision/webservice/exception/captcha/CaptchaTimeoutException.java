/*
 * Looks up its localized message when constructed, and DecisionExceptionHandler returns it
 * together with the fixed code from errorCode.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class CaptchaTimeoutException extends IntelligenceRuntimeException {

    public CaptchaTimeoutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Captcha_Timeout"));
    }

    @Override
    public String errorCode() {
        return "21300403";
    }
}
