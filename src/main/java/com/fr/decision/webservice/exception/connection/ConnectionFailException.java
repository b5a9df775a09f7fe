/*
 * Its message is localized text looked up by key in the constructor, and errorCode gives the
 * handler its fixed code.
 */
package com.fr.decision.webservice.exception.connection;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class ConnectionFailException extends IntelligenceRuntimeException {

    public ConnectionFailException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Connection_Fail"));
    }

    @Override
    public String errorCode() {
        return "21300801";
    }
}
