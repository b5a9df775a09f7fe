/*
 * A singleton visit detector for the module id "decision-management-appearance" that applies the
 * base admin-or-view-authority rule unchanged.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class AppearanceConfigVisitDetector extends VisitDetector {

    public static final AppearanceConfigVisitDetector APPEARANCE_CONFIG = new AppearanceConfigVisitDetector();

    private AppearanceConfigVisitDetector() {
        super("decision-management-appearance");
    }
}
