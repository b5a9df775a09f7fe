/*
 * Resolves localized text for its fixed key when constructed, and DecisionExceptionHandler returns
 * that message with the code from errorCode.
 */
package com.fr.decision.webservice.exception.data.transfer;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class TransferEntryTypeConflictException extends IntelligenceRuntimeException {

    public TransferEntryTypeConflictException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Transfer_Entry_Type_Conflict"));
    }

    @Override
    public String errorCode() {
        return "21300901";
    }
}
