/*
 * A runtime error thrown by the rate limiter, carrying a localized message and a fixed error code.
 */
package com.fr.decision.webservice.interceptor;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * An address was called more often than its rate limit allows.
 */
public class URLRateLimitException extends IntelligenceRuntimeException {

    public URLRateLimitException() {
        // The message text comes from the locale provider when the exception is constructed.
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Request_Rate_Limited"));
    }

    @Override
    public String errorCode() {
        return "21301301";
    }
}
