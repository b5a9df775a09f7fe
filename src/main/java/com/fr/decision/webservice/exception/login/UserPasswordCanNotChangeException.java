/*
 * Raised when a user's password may not be changed, carrying a localized message fetched per
 * instance and the code 21300207.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserPasswordCanNotChangeException extends IntelligenceRuntimeException {

    public UserPasswordCanNotChangeException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Password_Can_Not_Change"));
    }

    @Override
    public String errorCode() {
        return "21300207";
    }
}
