/*
 * Copies the department id and post id from a DepRole through the static transfer method. The bean
 * has no setters, so transfer is the only way to fill it.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.authority.data.personnel.DepRole;

/**
 * A department-post a user holds; the post id is empty for a department alone.
 */
public class DepRoleBean {

    private String departmentId;
    private String postId;

    /**
     * A null depRole fails here with a NullPointerException on the first getter call.
     */
    public static DepRoleBean transfer(DepRole depRole) {
        DepRoleBean bean = new DepRoleBean();
        bean.departmentId = depRole.getDepartmentId();
        bean.postId = depRole.getPostId();
        return bean;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getPostId() {
        return postId;
    }
}
