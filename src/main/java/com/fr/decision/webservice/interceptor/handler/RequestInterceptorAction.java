/*
 * Answers a request that was refused for lack of a live login: accept decides whether this action
 * fits the request, and doAction writes the whole response.
 */
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that a RequestChecker stopped for want of a live login.
 */
public interface RequestInterceptorAction {

    boolean accept(HttpServletRequest request);

    void doAction(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
