/*
 * Unchecked error raised by DecisionAPICallLimiterUtils when a key breaks its call frequency limit
 * or its call count limit.
 */
package com.fr.decision.webservice.utils;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * An interface was called too often, or more often than allowed in its window.
 */
public class APICallLimitException extends IntelligenceRuntimeException {

    public APICallLimitException() {
        // The message is looked up by locale key.
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_API_Call_Limit"));
    }

    @Override
    public String errorCode() {
        return "21300109";
    }
}
