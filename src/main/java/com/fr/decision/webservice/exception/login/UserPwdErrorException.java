/*
 * Raised when a user's password is wrong, with a localized message read at construction and the
 * fixed code 21300209.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserPwdErrorException extends IntelligenceRuntimeException {

    public UserPwdErrorException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Password"));
    }

    @Override
    public String errorCode() {
        return "21300209";
    }
}
