/*
 * Raised when a changed user data set affects users who were not kicked out; localized message and
 * code 21300307.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserDataSetChangeUserNotKickOutException extends IntelligenceRuntimeException {

    public UserDataSetChangeUserNotKickOutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Data_Set_Changed"));
    }

    @Override
    public String errorCode() {
        return "21300307";
    }
}
