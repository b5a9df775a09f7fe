/*
 * Raised when the server times out, with a localized message looked up at construction and the
 * constant code 21300104.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class ServerTimeoutException extends IntelligenceRuntimeException {

    public ServerTimeoutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Server_Timeout"));
    }

    @Override
    public String errorCode() {
        return "21300104";
    }
}
