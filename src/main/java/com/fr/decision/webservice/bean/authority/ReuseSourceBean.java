/*
 * Pairs a type string with an array of role ids, which starts empty so an unset bean yields a
 * zero-length array rather than null.
 */
package com.fr.decision.webservice.bean.authority;

/**
 * Roles of one carrier type (user, department-post, custom role).
 */
public class ReuseSourceBean {

    private String type;
    private String[] roleIds = new String[0];

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getRoleIds() {
        return roleIds;
    }

    /**
     * Stores the given reference as it is, so passing null replaces the empty default.
     */
    public void setRoleIds(String[] roleIds) {
        this.roleIds = roleIds;
    }
}
