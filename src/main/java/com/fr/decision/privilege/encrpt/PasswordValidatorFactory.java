/*
 * Holds one shared factory whose default validator turns a password into the lowercase hex SHA-256
 * of its UTF-8 bytes. The result is 64 characters, and equal passwords give equal strings for
 * every user.
 */
package com.fr.decision.privilege.encrpt;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * The password validators. The default one stores the SHA-256 of the password as hex: one default password
 * encoded once serves every user, so the user name takes no part.
 */
public class PasswordValidatorFactory {

    /**
     * Created when the class loads, so getInstance always returns this one object.
     */
    private static final PasswordValidatorFactory INSTANCE = new PasswordValidatorFactory();

    private final PasswordValidator defaultValidator = new PasswordValidator() {
        @Override
        public String encode(String userName, String password) {
            return Hashing.sha256().hashString(password, StandardCharsets.UTF_8).toString();
        }
    };

    public static PasswordValidatorFactory getInstance() {
        return INSTANCE;
    }

    public PasswordValidator getDefaultValidator() {
        return defaultValidator;
    }
}
