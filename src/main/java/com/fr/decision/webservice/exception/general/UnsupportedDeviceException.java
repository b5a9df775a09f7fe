/*
 * Raised for an unsupported client device, carrying a localized message read per instance and the
 * fixed code 21300106.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UnsupportedDeviceException extends IntelligenceRuntimeException {

    public UnsupportedDeviceException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Unsupported_Device"));
    }

    @Override
    public String errorCode() {
        return "21300106";
    }
}
