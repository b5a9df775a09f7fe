/*
 * A runtime error whose message is the localised text for its key, looked up when the exception is
 * built, and whose errorCode marks the administrator-deletion case.
 */
package com.fr.decision.system.session;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Tells a client its session was closed by an administrator.
 */
public class TimeoutAdminDeleteSessionException extends IntelligenceRuntimeException {

    public TimeoutAdminDeleteSessionException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Session_Timeout_Admin_Delete"));
    }

    /**
     * Returns a fixed code that differs from the one TimeoutDefaultSessionException gives, so
     * clients can tell the two endings apart.
     */
    @Override
    public String errorCode() {
        return "21301202";
    }
}
