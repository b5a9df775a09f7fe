/*
 * A runtime error whose message is the localised text for its key, looked up when the exception is
 * built, and whose errorCode marks the idle-timeout case.
 */
package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Tells a client its session ended because it was idle too long.
 */
public class TimeoutDefaultSessionException extends IntelligenceRuntimeException {

    public TimeoutDefaultSessionException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Session_Timeout_Default"));
    }

    /**
     * Returns a fixed code that differs from the one TimeoutAdminDeleteSessionException gives, so
     * clients can tell the two endings apart.
     */
    @Override
    public String errorCode() {
        return "21301201";
    }
}
