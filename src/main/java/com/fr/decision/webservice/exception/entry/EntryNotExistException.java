/*
 * Raised when a requested entry does not exist, with a localized message fetched per instance and
 * the fixed code 21300601.
 */
package com.fr.decision.webservice.exception.entry;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class EntryNotExistException extends IntelligenceRuntimeException {

    public EntryNotExistException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Entry_Not_Exist"));
    }

    @Override
    public String errorCode() {
        return "21300601";
    }
}
