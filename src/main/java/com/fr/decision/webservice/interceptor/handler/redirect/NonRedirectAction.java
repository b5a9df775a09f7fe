/*
 * Answers a request that has no live login and is not redirected: it sets status 401 and writes a
 * JSON error body built from the code and message of LoginInfoNotAvailableException.
 */
package com.fr.decision.webservice.interceptor.handler.redirect;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.base.ServerConfig;
import com.fr.decision.webservice.Response;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.interceptor.handler.RequestInterceptorAction;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Any other request without a live login gets status 401 and the login-info error as JSON.
 */
public class NonRedirectAction implements RequestInterceptorAction {

    @Override
    public boolean accept(HttpServletRequest request) {
        // Accepts every request, so any request that reaches this action gets the 401 answer.
        return true;
    }

    @Override
    public void doAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The exception is only built to read its error code and localised message; it is never
        // thrown.
        LoginInfoNotAvailableException e = new LoginInfoNotAvailableException();
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // Declares JSON in the charset the server is configured with.
        response.setContentType("application/json;charset=" + ServerConfig.getInstance().getServerCharset());
        WebUtils.printAsString(response, new ObjectMapper().writeValueAsString(Response.error(e.errorCode(), e.getMessage())));
    }
}
