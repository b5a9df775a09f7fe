/*
 * The login checks a user's attempt must pass: the password against the user and device, lock
 * state for the user or ip, terminal and product-type rights, and single-login sessions keyed by
 * user name, terminal and MAC address.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.stable.web.Device;

/**
 * How a user's login is checked: password, lock, terminal, product type and single login.
 */
public interface AuthenticController {

    boolean doAuthentication(User user, String password, Device device) throws Exception;

    boolean passwordChangeable(User user) throws Exception;

    /**
     * Throws when the locked object (user or ip) is locked.
     */
    void dealWithLoginLock(User user, Device device, String lockObject, String lockedValue) throws Exception;

    /**
     * Takes the same lock object and locked value as dealWithLoginLock above.
     */
    void dealWithPasswordError(User user, Device device, String lockObject, String lockedValue) throws Exception;

    boolean checkMobileFunctionPoint(TerminalHandler terminal) throws Exception;

    void checkUserTypeAvailable(User user, Device device) throws Exception;

    void verifySingleLoginStatus(String username, TerminalHandler terminal, String token, String macAddress) throws Exception;

    /**
     * Takes the same user name, terminal and MAC address as verifySingleLoginStatus, without the
     * token.
     */
    void logoutSingleLoginInvalidUser(String username, TerminalHandler terminal, String macAddress) throws Exception;
}
