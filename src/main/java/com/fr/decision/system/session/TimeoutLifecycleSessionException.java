/*
 * Exception for a session that reached the end of its lifecycle, carrying a localized message and
 * a fixed error code string.
 */
package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Tells a client its session reached the end of its lifecycle.
 */
public class TimeoutLifecycleSessionException extends IntelligenceRuntimeException {

    public TimeoutLifecycleSessionException() {
        // The message text is looked up once, when the exception is built.
        super(InterProviderFactory.getProvider().getLocText("Dec-Session_Timeout_Lifecycle_End"));
    }

    @Override
    public String errorCode() {
        return "21301204";
    }
}
