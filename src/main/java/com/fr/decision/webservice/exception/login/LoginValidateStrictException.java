/*
 * Raised when strict login validation rejects a login, with a localized message read per instance
 * and the fixed code 21300203.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class LoginValidateStrictException extends IntelligenceRuntimeException {

    public LoginValidateStrictException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Login_Validate_Strict"));
    }

    @Override
    public String errorCode() {
        return "21300203";
    }
}
