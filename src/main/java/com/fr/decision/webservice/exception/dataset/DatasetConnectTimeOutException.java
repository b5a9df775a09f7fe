/*
 * Signals that connecting to a dataset timed out; the message comes from a locale key looked up at
 * construction, and errorCode always returns 21300702.
 */
package com.fr.decision.webservice.exception.dataset;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DatasetConnectTimeOutException extends IntelligenceRuntimeException {

    public DatasetConnectTimeOutException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Data_Set_Connect_Timeout"));
    }

    @Override
    public String errorCode() {
        return "21300702";
    }
}
