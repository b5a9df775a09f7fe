/*
 * Raised when a password is left empty; each instance looks up its localized message by key and
 * reports code 21300208.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserPasswordCanNotEmptyException extends IntelligenceRuntimeException {

    public UserPasswordCanNotEmptyException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Password_Can_Not_Empty"));
    }

    @Override
    public String errorCode() {
        return "21300208";
    }
}
