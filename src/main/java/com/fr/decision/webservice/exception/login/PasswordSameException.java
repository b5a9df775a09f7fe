/*
 * Raised when a new password equals the current one, with a localized message and the fixed code
 * 21300205.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class PasswordSameException extends IntelligenceRuntimeException {

    public PasswordSameException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Password_Same"));
    }

    @Override
    public String errorCode() {
        return "21300205";
    }
}
