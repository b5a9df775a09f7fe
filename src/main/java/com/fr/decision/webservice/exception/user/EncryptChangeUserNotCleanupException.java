/*
 * Raised when an encryption change leaves users that were not cleaned up, carrying a localized
 * message and code 21300303.
 */
package com.fr.decision.webservice.exception.user;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

public class EncryptChangeUserNotCleanupException extends IntelligenceRuntimeException {

    public EncryptChangeUserNotCleanupException() {
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Encrypt_Change_User_Not_Cleanup"));
    }

    @Override
    public String errorCode() {
        return "21300303";
    }
}
