/*
 * The constructor resolves a localized message for a fixed key, and errorCode supplies the code
 * that DecisionExceptionHandler sends back with it.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class StatusServiceConnectionException extends IntelligenceRuntimeException {

    public StatusServiceConnectionException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Cluster_Status_Service_Connect_Failed"));
    }

    @Override
    public String errorCode() {
        return "21301105";
    }
}
