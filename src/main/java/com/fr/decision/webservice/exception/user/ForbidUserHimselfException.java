/*
 * Raised when a user tries to act on himself where that is forbidden; localized message, constant
 * code 21300304.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class ForbidUserHimselfException extends IntelligenceRuntimeException {

    public ForbidUserHimselfException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Forbid_User_Himself"));
    }

    @Override
    public String errorCode() {
        return "21300304";
    }
}
