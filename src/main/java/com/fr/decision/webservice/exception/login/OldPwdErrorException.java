/*
 * Raised when the given old password is wrong, carrying a localized message and the constant error
 * code 21300204.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class OldPwdErrorException extends IntelligenceRuntimeException {

    public OldPwdErrorException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Old_Password"));
    }

    @Override
    public String errorCode() {
        return "21300204";
    }
}
