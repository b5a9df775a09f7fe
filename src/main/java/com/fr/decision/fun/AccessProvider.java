package com.fr.decision.fun;

/**
 * A plugin's own way to log in: it authenticates the login parameters into a user name.
 */
public interface AccessProvider {

    /**
     * @return the user name the parameters authenticate, or empty when they do not
     */
    String auth(String type, String params, String extraCookies) throws Exception;

    /**
     * @return whether the parameters let the user named by the type in
     */
    boolean access(String type, String params, String extraCookies) throws Exception;
}
