/*
 * Raised when input holds forbidden special characters; each instance fetches its localized
 * message and reports code 21300105.
 */
package com.fr.decision.webservice.exception.general;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class SpecialCharProhibitException extends IntelligenceRuntimeException {

    public SpecialCharProhibitException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Special_Char_Prohibit"));
    }

    @Override
    public String errorCode() {
        return "21300105";
    }
}
