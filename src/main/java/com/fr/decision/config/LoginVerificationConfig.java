/*
 * Eagerly created singleton holding which login checks are on and the slider's failure threshold.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Second checks asked for at login; the slider check after sliderErrorTimes failed logins from one
 * ip.
 */
public class LoginVerificationConfig extends Configuration {

    private static final LoginVerificationConfig INSTANCE = new LoginVerificationConfig();

    /**
     * smsVerification and emailVerification have no setters, so through this class they stay
     * false.
     */
    private volatile boolean smsVerification;
    private volatile boolean emailVerification;
    private volatile boolean sliderVerification;
    /**
     * Has a getter only; with the default 3, the slider check applies once one ip reaches 3 failed
     * logins, provided sliderVerification is on.
     */
    private volatile int sliderErrorTimes = 3;

    private LoginVerificationConfig() {
    }

    public static LoginVerificationConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSmsVerification() {
        return smsVerification;
    }

    public boolean isEmailVerification() {
        return emailVerification;
    }

    public boolean isSliderVerification() {
        return sliderVerification;
    }

    /**
     * Independent of sliderErrorTimes, which keeps its value when the slider is switched off.
     */
    public void setSliderVerification(boolean sliderVerification) {
        this.sliderVerification = sliderVerification;
    }

    public int getSliderErrorTimes() {
        return sliderErrorTimes;
    }
}
