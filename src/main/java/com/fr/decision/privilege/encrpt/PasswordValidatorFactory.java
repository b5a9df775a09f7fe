package com.fr.decision.privilege.encrpt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password validators. The default one stores the SHA-256 of the password as hex: one default password
 * encoded once serves every user, so the user name takes no part.
 */
public class PasswordValidatorFactory {

    private static final PasswordValidatorFactory INSTANCE = new PasswordValidatorFactory();

    private final PasswordValidator defaultValidator = new PasswordValidator() {
        @Override
        public String encode(String userName, String password) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    public static PasswordValidatorFactory getInstance() {
        return INSTANCE;
    }

    public PasswordValidator getDefaultValidator() {
        return defaultValidator;
    }
}
