/*
 * A singleton visit detector for "decision-management-map" that uses the inherited
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class MapEditVisitDetector extends VisitDetector {

    public static final MapEditVisitDetector MAP_EDIT = new MapEditVisitDetector();

    private MapEditVisitDetector() {
        super("decision-management-map");
    }
}
