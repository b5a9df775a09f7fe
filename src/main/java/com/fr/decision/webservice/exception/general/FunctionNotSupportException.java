/*
 * Raised when a requested function is not supported; the localized text is fetched per instance
 * and the code is 21300102.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class FunctionNotSupportException extends IntelligenceRuntimeException {

    public FunctionNotSupportException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Function_Not_Support"));
    }

    @Override
    public String errorCode() {
        return "21300102";
    }
}
