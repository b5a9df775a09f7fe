/*
 * Holds two shared, volatile switches that decide whether an email follows adding a user and
 * resetting a password; each is read and set alone.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Whether users get an email after being added or after their password was reset.
 */
public class UserRemindConfig extends Configuration {

    private static final UserRemindConfig INSTANCE = new UserRemindConfig();

    /**
     * Both start false, so a fresh configuration asks for no reminder emails.
     */
    private volatile boolean emailRemindAfterAddUser;
    private volatile boolean emailRemindAfterResetPassword;

    private UserRemindConfig() {
    }

    /**
     * Returns the single instance built when the class loads.
     */
    public static UserRemindConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEmailRemindAfterAddUser() {
        return emailRemindAfterAddUser;
    }

    public void setEmailRemindAfterAddUser(boolean emailRemindAfterAddUser) {
        this.emailRemindAfterAddUser = emailRemindAfterAddUser;
    }

    public boolean isEmailRemindAfterResetPassword() {
        return emailRemindAfterResetPassword;
    }

    public void setEmailRemindAfterResetPassword(boolean emailRemindAfterResetPassword) {
        this.emailRemindAfterResetPassword = emailRemindAfterResetPassword;
    }
}
