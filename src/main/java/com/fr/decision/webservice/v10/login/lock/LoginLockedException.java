/*
 * Runtime error carrying a localized message with the minutes a login stays locked, and a fixed
 * error code; LoginLockService throws it.
 */
package com.fr.decision.webservice.v10.login.lock;

import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.locale.InterProviderFactory;

/**
 * Logins of the user or from the ip are locked after too many wrong passwords.
 */
public class LoginLockedException extends IntelligenceRuntimeException {

    public LoginLockedException(long minutesLeft) {
        // The minutes are turned into text before they are placed in the message.
        super(InterProviderFactory.getProvider().getLocText("Dec-Error_Login_Locked", String.valueOf(minutesLeft)));
    }

    @Override
    public String errorCode() {
        return "21300210";
    }
}
