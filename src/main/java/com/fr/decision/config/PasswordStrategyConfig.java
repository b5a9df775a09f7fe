/*
 * Eagerly created singleton of password rules that has getters only, so every value keeps its
 * initial setting through this class.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Password rules: captcha checks when a password is changed or forgotten, the strength pattern,
 * how many earlier passwords may not be reused and after how many days a password must be changed
 * (0: no check).
 */
public class PasswordStrategyConfig extends Configuration {

    private static final PasswordStrategyConfig INSTANCE = new PasswordStrategyConfig();

    private volatile boolean smsVerificationAfterForgetPassword;
    private volatile boolean emailVerificationAfterForgetPassword;
    private volatile boolean smsVerificationAfterChangePassword;
    private volatile boolean emailVerificationAfterChangePassword;
    /**
     * Starts false; strengthRegex is kept as a String, not a compiled Pattern.
     */
    private volatile boolean strengthLimit;
    /**
     * The two lookaheads and the length check require at least one digit, at least one ASCII
     * letter and 8 or more characters in all: "abc12345" matches, "abcdefgh" lacks a digit and
     * "a1b2c3" is too short.
     */
    private volatile String strengthRegex = "^(?=.*[0-9])(?=.*[a-zA-Z]).{8,}$";
    /**
     * historyCount starts at 0, so by default no earlier password is barred from reuse.
     */
    private volatile int historyCount;
    private volatile int updateDays;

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

    public boolean isStrengthLimit() {
        return strengthLimit;
    }

    public String getStrengthRegex() {
        return strengthRegex;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public int getUpdateDays() {
        return updateDays;
    }
}
