/*
 * A singleton that keeps two copy-on-write lists, request checkers and interceptor actions, filled
 * by the register methods and emptied by reset. preHandle walks the checkers in registration order
 * and stops at the first accepting checker that reports no login, handing the request to the first
 * accepting action. Exceptions from checkers or actions propagate to the caller.
 */
package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The checks every request of the platform's servlet passes before its handler runs, and the
 * actions that answer a request stopped for want of a live login.
 */
public class PreHandlerFactory {

    private static final PreHandlerFactory INSTANCE = new PreHandlerFactory();

    private final List<RequestChecker> checkers = new CopyOnWriteArrayList<RequestChecker>();
    private final List<RequestInterceptorAction> actions = new CopyOnWriteArrayList<RequestInterceptorAction>();

    public static PreHandlerFactory getInstance() {
        return INSTANCE;
    }

    private PreHandlerFactory() {
    }

    public void registerRequestCheckers(RequestChecker checker) {
        checkers.add(checker);
    }

    /**
     * Not kept: no request is checked for a hyperlink (see HyperlinkChecker).
     */
    public void registerHyperlinkChecker(HyperlinkChecker checker) {
    }

    public void registerRequestInterceptorActions(RequestInterceptorAction action) {
        actions.add(action);
    }

    /**
     * Runs the checkers that accept the request. When one finds no live login, the first action
     * that accepts the request answers it and false comes back.
     *
     * @throws Exception what a checker throws (e.g. NoPrivilegeException)
     */
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        for (RequestChecker checker : checkers) {
            // check runs only on checkers that accept the request, and no later checker runs after
            // a failure.
            if (checker.accept(request, handler) && !checker.check(request, handler)) {
                // At most one action runs. If none accepts, false still comes back, and nothing is
                // written to the response here.
                for (RequestInterceptorAction action : actions) {
                    if (action.accept(request)) {
                        action.doAction(request, response);
                        break;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the shared singleton's lists, so checkers and actions must be registered again.
     */
    public static void reset() {
        INSTANCE.checkers.clear();
        INSTANCE.actions.clear();
    }
}
