/*
 * A singleton visit detector for the module id "decision-management-authority" that keeps the base
 * admin-or-view-authority rule as is.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class AuthorityConfigVisitDetector extends VisitDetector {

    public static final AuthorityConfigVisitDetector AUTHORITY_CONFIG = new AuthorityConfigVisitDetector();

    private AuthorityConfigVisitDetector() {
        super("decision-management-authority");
    }
}
