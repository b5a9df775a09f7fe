/*
 * A singleton visit detector for "decision-management-system" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class ServerConfigVisitDetector extends VisitDetector {

    public static final ServerConfigVisitDetector SYSTEM_CONFIG = new ServerConfigVisitDetector();

    private ServerConfigVisitDetector() {
        super("decision-management-system");
    }
}
