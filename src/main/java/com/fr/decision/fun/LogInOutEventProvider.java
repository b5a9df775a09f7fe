/*
 * A plugin hook told the result of each login and each logout.
 */
package com.fr.decision.fun;

import com.fr.decision.webservice.login.LogInOutResultInfo;

/**
 * Runs after a login or a logout.
 */
public interface LogInOutEventProvider {

    /**
     * Returns nothing, so it cannot change where the user goes.
     */
    void loginAction(LogInOutResultInfo result) throws Exception;

    /**
     * @return the address to send the user to after logout, or empty for the default
     */
    String logoutAction(LogInOutResultInfo result) throws Exception;
}
