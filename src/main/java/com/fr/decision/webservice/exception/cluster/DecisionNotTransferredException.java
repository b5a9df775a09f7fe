/*
 * Its message is localized text looked up once at construction, and errorCode supplies the fixed
 * code that DecisionExceptionHandler returns.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DecisionNotTransferredException extends IntelligenceRuntimeException {

    public DecisionNotTransferredException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Cluster_Not_Transferred"));
    }

    @Override
    public String errorCode() {
        return "21301102";
    }
}
