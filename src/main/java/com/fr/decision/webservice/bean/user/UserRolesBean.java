/*
 * Immutable pair of lists describing a user's roles; the final fields are set once in the
 * constructor.
 */
package com.fr.decision.webservice.bean.user;

import java.util.List;

/**
 * A user's roles: the ids of its custom roles and its department-posts.
 */
public class UserRolesBean {

    private final List<String> customRoles;
    private final List<DepRoleBean> depRoles;

    /**
     * Stores both lists as given, without copying, so changes made to them after construction show
     * through the getters.
     */
    public UserRolesBean(List<String> customRoles, List<DepRoleBean> depRoles) {
        this.customRoles = customRoles;
        this.depRoles = depRoles;
    }

    public List<String> getCustomRoles() {
        return customRoles;
    }

    public List<DepRoleBean> getDepRoles() {
        return depRoles;
    }
}
