/*
 * Leaves encoding to subclasses and checks a password by encoding it and comparing the result with
 * the stored form.
 */
package com.fr.decision.privilege.encrpt;

/**
 * Turns a password into the form that is stored, and checks a password against a stored one.
 */
public abstract class PasswordValidator {

    public abstract String encode(String userName, String password);

    public boolean validate(String userName, String password, String storedPassword) {
        // A null password or a null stored form is never valid.
        return password != null && storedPassword != null && storedPassword.equals(encode(userName, password));
    }
}
