/*
 * A plugin hook that receives the HTTP request and may throw any exception.
 */
package com.fr.decision.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs before the platform's main page is set up for a request.
 */
public interface DecisionInitEventProvider {

    void before(HttpServletRequest request) throws Exception;
}
