/*
 * Raised when a URL has a bad format; the localized text is fetched at construction and errorCode
 * always answers 21300107.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class UrlFormatException extends IntelligenceRuntimeException {

    public UrlFormatException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Url_Format"));
    }

    @Override
    public String errorCode() {
        return "21300107";
    }
}
