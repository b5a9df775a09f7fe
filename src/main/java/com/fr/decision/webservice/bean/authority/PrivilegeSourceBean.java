/*
 * Bean for one privilege, with type and value numbers fixed at construction. It also records where
 * the privilege comes from: a user-source flag and the names of roles, department-posts and posts.
 */
package com.fr.decision.webservice.bean.authority;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a privilege of a user comes from: the user itself, or its custom roles, departments and
 * posts.
 */
public class PrivilegeSourceBean {

    /**
     * Type and value have no setters, so they stay as the constructor set them.
     */
    private int privilegeType;
    private int privilegeValue;
    private boolean userSource;
    /**
     * The name lists start empty, so a source with no roles, departments or posts reads as empty
     * lists rather than null, unless a setter stores null.
     */
    private List<String> roleNames = new ArrayList<String>();
    private List<String> departPostNames = new ArrayList<String>();
    private List<String> postNames = new ArrayList<String>();

    public PrivilegeSourceBean(int privilegeType, int privilegeValue) {
        this.privilegeType = privilegeType;
        this.privilegeValue = privilegeValue;
    }

    public int getPrivilegeType() {
        return privilegeType;
    }

    public int getPrivilegeValue() {
        return privilegeValue;
    }

    public boolean isUserSource() {
        return userSource;
    }

    public void setUserSource(boolean userSource) {
        this.userSource = userSource;
    }

    public List<String> getRoleNames() {
        return roleNames;
    }

    /**
     * Stores the given list itself; adding to the list a getter returns also changes this bean.
     */
    public void setRoleNames(List<String> roleNames) {
        this.roleNames = roleNames;
    }

    public List<String> getDepartPostNames() {
        return departPostNames;
    }

    public void setDepartPostNames(List<String> departPostNames) {
        this.departPostNames = departPostNames;
    }

    public List<String> getPostNames() {
        return postNames;
    }

    public void setPostNames(List<String> postNames) {
        this.postNames = postNames;
    }
}
