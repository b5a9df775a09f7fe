/*
 * The message is localized text looked up by key at construction, and errorCode supplies the code
 * that the handler sends back.
 */
package com.fr.decision.webservice.exception.captcha;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class CaptchaErrorException extends IntelligenceRuntimeException {

    public CaptchaErrorException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Captcha"));
    }

    @Override
    public String errorCode() {
        return "21300402";
    }
}
