/*
 * Event enum with one constant, fired with the incoming servlet request as its payload.
 */
package com.fr.decision.webservice.v10.login.event;

import com.fr.event.Event;

import javax.servlet.http.HttpServletRequest;

/**
 * Fired with the request before the platform's page is set up for it.
 */
public enum DecisionInitEvent implements Event<HttpServletRequest> {
    Before
}
