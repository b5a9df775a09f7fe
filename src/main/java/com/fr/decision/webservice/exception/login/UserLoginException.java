/*
 * Raised when a user login fails; the localized message is looked up at construction and errorCode
 * answers 21300206.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserLoginException extends IntelligenceRuntimeException {

    public UserLoginException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Login"));
    }

    @Override
    public String errorCode() {
        return "21300206";
    }
}
