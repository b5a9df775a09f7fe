/*
 * A singleton visit detector for "decision-management-connection" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class ConnectionConfigVisitDetector extends VisitDetector {

    public static final ConnectionConfigVisitDetector CONNECTION = new ConnectionConfigVisitDetector();

    private ConnectionConfigVisitDetector() {
        super("decision-management-connection");
    }
}
