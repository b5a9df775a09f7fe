/*
 * Plain bean for a privilege-reuse request: a source and a target, both ReuseSourceBean, plus the
 * names of the modules to copy.
 */
package com.fr.decision.webservice.bean.authority;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the privileges of the given modules from the source roles to the target roles.
 */
public class ReuseBean {

    private ReuseSourceBean reuseSource;
    private ReuseSourceBean effectiveTarget;
    /**
     * The module list starts empty, while source and target stay null until set.
     */
    private List<String> reuseModule = new ArrayList<String>();

    public ReuseSourceBean getReuseSource() {
        return reuseSource;
    }

    public void setReuseSource(ReuseSourceBean reuseSource) {
        this.reuseSource = reuseSource;
    }

    public ReuseSourceBean getEffectiveTarget() {
        return effectiveTarget;
    }

    public void setEffectiveTarget(ReuseSourceBean effectiveTarget) {
        this.effectiveTarget = effectiveTarget;
    }

    public List<String> getReuseModule() {
        return reuseModule;
    }

    /**
     * Stores the given list reference, not a copy.
     */
    public void setReuseModule(List<String> reuseModule) {
        this.reuseModule = reuseModule;
    }
}
