/*
 * Exception for a session released to free memory, carrying a localized message and a fixed error
 * code string.
 */
package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Tells a client its session was released to free memory.
 */
public class TimeoutIntelliSessionException extends IntelligenceRuntimeException {

    public TimeoutIntelliSessionException() {
        // The message text is looked up once, when the exception is built.
        super(InterProviderFactory.getProvider().getLocText("Dec-Session_Timeout_Intelli_Release"));
    }

    @Override
    public String errorCode() {
        return "21301203";
    }
}
