package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Second checks asked for at login.
 */
public class LoginVerificationConfig extends Configuration {

    private static final LoginVerificationConfig INSTANCE = new LoginVerificationConfig();

    private boolean smsVerification;
    private boolean emailVerification;
    private boolean sliderVerification;

    private LoginVerificationConfig() {
    }

    public static LoginVerificationConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSmsVerification() {
        return smsVerification;
    }

    public void setSmsVerification(boolean smsVerification) {
        this.smsVerification = smsVerification;
    }

    public boolean isEmailVerification() {
        return emailVerification;
    }

    public void setEmailVerification(boolean emailVerification) {
        this.emailVerification = emailVerification;
    }

    public boolean isSliderVerification() {
        return sliderVerification;
    }

    public void setSliderVerification(boolean sliderVerification) {
        this.sliderVerification = sliderVerification;
    }
}
