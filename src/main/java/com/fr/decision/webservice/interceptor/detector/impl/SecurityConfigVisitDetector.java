/*
 * A singleton visit detector for "decision-management-security" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class SecurityConfigVisitDetector extends VisitDetector {

    public static final SecurityConfigVisitDetector SECURITY_MANAGE = new SecurityConfigVisitDetector();

    private SecurityConfigVisitDetector() {
        super("decision-management-security");
    }
}
