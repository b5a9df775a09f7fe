/*
 * A singleton visit detector for "decision-management-directory" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class EntryConfigVisitDetector extends VisitDetector {

    public static final EntryConfigVisitDetector ENTRY_CONFIG = new EntryConfigVisitDetector();

    private EntryConfigVisitDetector() {
        super("decision-management-directory");
    }
}
