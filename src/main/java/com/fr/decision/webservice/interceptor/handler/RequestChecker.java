/*
 * A check run before a request's handler: accept selects the requests this checker covers, and
 * check lets them go on, returns false when there is no live login, or throws for any other
 * refusal.
 */
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * A check a request passes before its handler runs.
 */
public interface RequestChecker {

    boolean accept(HttpServletRequest request, Object handler);

    /**
     * @return false when the request carries no live login (a RequestInterceptorAction then answers it)
     * @throws Exception when the request may not go on for another reason, answered as that error
     */
    boolean check(HttpServletRequest request, Object handler) throws Exception;
}
