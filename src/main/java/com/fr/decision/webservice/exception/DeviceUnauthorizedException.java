/*
 * Builds its localized message from a fixed key when constructed, and errorCode gives
 * DecisionExceptionHandler the code to return with it.
 */
package com.fr.decision.webservice.exception;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class DeviceUnauthorizedException extends IntelligenceRuntimeException {

    public DeviceUnauthorizedException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Device_Unauthorized"));
    }

    @Override
    public String errorCode() {
        return "21301001";
    }
}
