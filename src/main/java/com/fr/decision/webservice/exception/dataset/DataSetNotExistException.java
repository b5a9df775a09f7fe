/*
 * Looks up its localized message by key at construction, and the handler returns it paired with
 * the fixed code from errorCode.
 */
package com.fr.decision.webservice.exception.dataset;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DataSetNotExistException extends IntelligenceRuntimeException {

    public DataSetNotExistException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Data_Set_Not_Exist"));
    }

    @Override
    public String errorCode() {
        return "21300701";
    }
}
