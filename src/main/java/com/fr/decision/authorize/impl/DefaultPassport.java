/*
 * Performs the standard password check: it hands the user's name, the given plain password and the
 * stored encoded password to the validator, and returns the validator's answer unchanged.
 */
package com.fr.decision.authorize.impl;

import com.fr.decision.authority.data.User;
import com.fr.decision.privilege.encrpt.PasswordValidator;

/**
 * Checks the password against the one stored for the user.
 */
public class DefaultPassport extends AbstractPassport {

    /**
     * This is also the JSON subtype name registered on AbstractPassport, so changing it changes
     * how passports stored as JSON are read.
     */
    public static final String MARK_TYPE = "default";

    public DefaultPassport() {
    }

    @Override
    public String markType() {
        return MARK_TYPE;
    }

    @Override
    public boolean checkTicket(User user, String password, PasswordValidator validator) {
        return validator.validate(user.getUserName(), password, user.getPassword());
    }
}
