/*
 * Plain bean for one id's privilege details and sources, plus a highlight flag.
 */
package com.fr.decision.webservice.bean.authority;

/**
 * The privileges on one entity or of one carrier (id), with their sources and whether they differ
 * from the inherited ones (highLight).
 */
public class PrivilegeBean {

    private String id;
    /**
     * The empty arrays let callers loop without null checks, unless a setter stores null.
     */
    private PrivilegeDetailBean[] values = new PrivilegeDetailBean[0];
    private PrivilegeSourceBean[] authSources = new PrivilegeSourceBean[0];
    private boolean highLight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PrivilegeDetailBean[] getValues() {
        return values;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show here.
     */
    public void setValues(PrivilegeDetailBean[] values) {
        this.values = values;
    }

    public PrivilegeSourceBean[] getAuthSources() {
        return authSources;
    }

    public void setAuthSources(PrivilegeSourceBean[] authSources) {
        this.authSources = authSources;
    }

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }
}
