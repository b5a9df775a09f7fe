/*
 * Resolves a localized message for its fixed key in the constructor, and the handler answers with
 * that message and the code from errorCode.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class ClusterRedirectParametersException extends IntelligenceRuntimeException {

    public ClusterRedirectParametersException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Cluster_Redirect_Parameters_Error"));
    }

    @Override
    public String errorCode() {
        return "21301101";
    }
}
