/*
 * Raised when a mobile user cannot be used, with a localized message looked up per instance and
 * the code 21300305.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class MobileUserNotAvailableException extends IntelligenceRuntimeException {

    public MobileUserNotAvailableException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Mobile_User_Not_Available"));
    }

    @Override
    public String errorCode() {
        return "21300305";
    }
}
