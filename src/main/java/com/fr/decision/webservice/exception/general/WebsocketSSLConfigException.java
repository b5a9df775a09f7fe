/*
 * Raised when the websocket SSL setup is wrong, with a localized message looked up per instance
 * and the code 21300108.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class WebsocketSSLConfigException extends IntelligenceRuntimeException {

    public WebsocketSSLConfigException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Websocket_SSL_Config"));
    }

    @Override
    public String errorCode() {
        return "21300108";
    }
}
