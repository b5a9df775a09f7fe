/*
 * A singleton visit detector for the module id "decision-management-maintenance" that uses the
 * base admin-or-view-authority rule without change.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class IntelligentOperationConfigVisitDetector extends VisitDetector {

    public static final IntelligentOperationConfigVisitDetector INTELLIGENT = new IntelligentOperationConfigVisitDetector();

    private IntelligentOperationConfigVisitDetector() {
        super("decision-management-maintenance");
    }
}
