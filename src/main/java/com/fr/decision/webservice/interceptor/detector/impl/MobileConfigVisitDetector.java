/*
 * A singleton visit detector for "decision-management-mobile" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class MobileConfigVisitDetector extends VisitDetector {

    public static final MobileConfigVisitDetector MOBILE_CONFIG = new MobileConfigVisitDetector();

    private MobileConfigVisitDetector() {
        super("decision-management-mobile");
    }
}
