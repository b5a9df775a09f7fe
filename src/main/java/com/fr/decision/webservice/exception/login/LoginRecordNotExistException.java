/*
 * Raised when a login record is missing; the localized message is fetched at construction and the
 * code is always 21300202.
 */
package com.fr.decision.webservice.exception.login;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class LoginRecordNotExistException extends IntelligenceRuntimeException {

    public LoginRecordNotExistException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Login_Record_Not_Exist"));
    }

    @Override
    public String errorCode() {
        return "21300202";
    }
}
