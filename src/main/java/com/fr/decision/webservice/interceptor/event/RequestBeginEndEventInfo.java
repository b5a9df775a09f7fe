/*
 * An immutable holder pairing the request and response of one begin or end event, so listeners can
 * read both.
 */
package com.fr.decision.webservice.interceptor.event;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request a RequestBeginEndEvent is about.
 */
public class RequestBeginEndEventInfo {

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    /**
     * Both objects are stored exactly as given; neither is checked for null.
     */
    public RequestBeginEndEventInfo(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
