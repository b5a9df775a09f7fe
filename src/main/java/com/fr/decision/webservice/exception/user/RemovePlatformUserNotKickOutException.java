/*
 * Raised when a platform user was removed but not kicked out, carrying a localized message and
 * fixed code 21300306.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class RemovePlatformUserNotKickOutException extends IntelligenceRuntimeException {

    public RemovePlatformUserNotKickOutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Platform_User_Removed"));
    }

    @Override
    public String errorCode() {
        return "21300306";
    }
}
