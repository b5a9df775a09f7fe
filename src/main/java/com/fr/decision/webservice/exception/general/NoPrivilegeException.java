/*
 * Privilege-denied error with either a localized default message or a caller's text; both
 * constructors report the fixed code 21300103.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class NoPrivilegeException extends IntelligenceRuntimeException {

    public NoPrivilegeException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_No_Privilege"));
    }

    /**
     * DefaultAssignAuthorityChecker uses this form to pass on the message of an unexpected
     * failure.
     */
    public NoPrivilegeException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300103";
    }
}
