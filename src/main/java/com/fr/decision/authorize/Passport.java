package com.fr.decision.authorize;

import com.fr.decision.authority.data.User;
import com.fr.decision.privilege.encrpt.PasswordValidator;

/**
 * The way the users of one creation type prove their password at login.
 */
public interface Passport {

    /**
     * @return the name of this kind of passport
     */
    String markType();

    /**
     * @param user      the user logging in, with its stored (encoded) password
     * @param password  the plain password given at login
     * @param validator the password validator of the user's source
     * @return whether the password is right
     */
    boolean checkTicket(User user, String password, PasswordValidator validator) throws Exception;
}
