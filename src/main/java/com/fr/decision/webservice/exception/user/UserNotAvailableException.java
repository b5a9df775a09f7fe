/*
 * Raised when a user is not available, with a localized message read at construction and the
 * constant code 21300308.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserNotAvailableException extends IntelligenceRuntimeException {

    public UserNotAvailableException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Not_Available"));
    }

    @Override
    public String errorCode() {
        return "21300308";
    }
}
