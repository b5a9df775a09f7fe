package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Captcha checks asked for when a password is changed or forgotten.
 */
public class PasswordStrategyConfig extends Configuration {

    private static final PasswordStrategyConfig INSTANCE = new PasswordStrategyConfig();

    private volatile boolean smsVerificationAfterForgetPassword;
    private volatile boolean emailVerificationAfterForgetPassword;
    private volatile boolean smsVerificationAfterChangePassword;
    private volatile boolean emailVerificationAfterChangePassword;

    private PasswordStrategyConfig() {
    }

    public static PasswordStrategyConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSmsVerificationAfterForgetPassword() {
        return smsVerificationAfterForgetPassword;
    }

    public boolean isEmailVerificationAfterForgetPassword() {
        return emailVerificationAfterForgetPassword;
    }

    public boolean isSmsVerificationAfterChangePassword() {
        return smsVerificationAfterChangePassword;
    }

    public boolean isEmailVerificationAfterChangePassword() {
        return emailVerificationAfterChangePassword;
    }
}
