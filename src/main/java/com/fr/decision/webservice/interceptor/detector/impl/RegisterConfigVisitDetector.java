/*
 * A singleton visit detector for "decision-management-register" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class RegisterConfigVisitDetector extends VisitDetector {

    public static final RegisterConfigVisitDetector REGISTER_CONFIG = new RegisterConfigVisitDetector();

    private RegisterConfigVisitDetector() {
        super("decision-management-register");
    }
}
