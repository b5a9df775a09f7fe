/*
 * A singleton visit detector for "decision-management-plugin" that relies entirely on the base
 * admin-or-view-authority rule.
 */
package com.fr.decision.webservice.interceptor.detector.impl;

import com.fr.decision.webservice.interceptor.detector.VisitDetector;

public class PluginManagerVisitDetector extends VisitDetector {

    public static final PluginManagerVisitDetector PLUGIN_MANAGE = new PluginManagerVisitDetector();

    private PluginManagerVisitDetector() {
        super("decision-management-plugin");
    }
}
