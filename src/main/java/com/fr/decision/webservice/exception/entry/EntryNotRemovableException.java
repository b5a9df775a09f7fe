/*
 * Raised when an entry may not be removed; each instance fetches its localized message by key and
 * reports code 21300602.
 */
package com.fr.decision.webservice.exception.entry;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class EntryNotRemovableException extends IntelligenceRuntimeException {

    public EntryNotRemovableException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Entry_Not_Removable"));
    }

    @Override
    public String errorCode() {
        return "21300602";
    }
}
