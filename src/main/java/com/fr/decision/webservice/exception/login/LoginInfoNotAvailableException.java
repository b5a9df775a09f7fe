/*
 * Raised when login information cannot be used, with a localized default message or caller text,
 * and code 21300201 either way.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class LoginInfoNotAvailableException extends IntelligenceRuntimeException {

    public LoginInfoNotAvailableException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Login_Info_Not_Available"));
    }

    /**
     * Lets a caller replace the localized default with a message of its own.
     */
    public LoginInfoNotAvailableException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300201";
    }
}
