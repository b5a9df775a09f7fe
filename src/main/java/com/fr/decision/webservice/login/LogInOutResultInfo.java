/*
 * Holds a finished login or logout: the user name with the servlet request and response; all three
 * are set once in the constructor and never change.
 */
package com.fr.decision.webservice.login;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A finished login or logout: who, with the request and the response.
 */
public class LogInOutResultInfo {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String username;

    /**
     * The references are stored as given, and nulls are not checked.
     */
    public LogInOutResultInfo(HttpServletRequest request, HttpServletResponse response, String username) {
        this.request = request;
        this.response = response;
        this.username = username;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getUsername() {
        return username;
    }
}
