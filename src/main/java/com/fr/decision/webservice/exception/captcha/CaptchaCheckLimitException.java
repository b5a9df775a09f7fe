/*
 * Resolves a localized message for its key in the constructor, and DecisionExceptionHandler
 * returns it with the fixed code from errorCode.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class CaptchaCheckLimitException extends IntelligenceRuntimeException {

    public CaptchaCheckLimitException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Captcha_Check_Limit"));
    }

    @Override
    public String errorCode() {
        return "21300401";
    }
}
