/*
 * Raised when a changed authentication setting affects users who were not kicked out; localized
 * message, fixed code 21300302.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class AuthenticChangeUserNotKickOutException extends IntelligenceRuntimeException {

    public AuthenticChangeUserNotKickOutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Authentic_Changed"));
    }

    @Override
    public String errorCode() {
        return "21300302";
    }
}
