/*
 * Raised when a name is already taken, carrying a localized message read at construction and the
 * constant code 21300101.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DuplicatedNameException extends IntelligenceRuntimeException {

    public DuplicatedNameException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Duplicated_Name"));
    }

    @Override
    public String errorCode() {
        return "21300101";
    }
}
