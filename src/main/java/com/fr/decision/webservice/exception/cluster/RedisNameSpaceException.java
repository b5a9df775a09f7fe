/*
 * Looks up localized text for its key when constructed, and DecisionExceptionHandler pairs that
 * message with the fixed code from errorCode.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class RedisNameSpaceException extends IntelligenceRuntimeException {

    public RedisNameSpaceException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Cluster_Redis_Name_Space_Error"));
    }

    @Override
    public String errorCode() {
        return "21301104";
    }
}
