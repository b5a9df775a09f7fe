/*
 * Raised when a user does not exist; each instance fetches its localized message and errorCode
 * always answers 21300309.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UserNotExistException extends IntelligenceRuntimeException {

    public UserNotExistException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_User_Not_Exist"));
    }

    @Override
    public String errorCode() {
        return "21300309";
    }
}
