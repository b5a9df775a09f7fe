/*
 * Builds its localized message from a fixed key at construction, and the handler returns it with
 * the code given by errorCode.
 */
package com.fr.decision.webservice.exception.config;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class PhoneOrEmailNotExistException extends IntelligenceRuntimeException {

    public PhoneOrEmailNotExistException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Phone_Or_Email_Not_Exist"));
    }

    @Override
    public String errorCode() {
        return "21300501";
    }
}
