/*
 * Runtime error thrown by SliderVerificationService when a computer login lacks a good slider
 * token; it carries a localized message and a fixed error code.
 */
package com.fr.decision.webservice.v10.login.slider;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * The login needs a passed slider check first.
 */
public class SliderVerificationException extends IntelligenceRuntimeException {

    public SliderVerificationException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Slider_Verification_Needed"));
    }

    @Override
    public String errorCode() {
        return "21300406";
    }
}
