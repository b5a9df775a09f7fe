/*
 * Carries two arrays of post ids, one to add and one to remove, both empty rather than null until
 * set. Nothing here stops an id from appearing in both.
 */
package com.fr.decision.webservice.bean.user;

/**
 * The posts to add to and remove from a department.
 */
public class DepPostUpdateBean {

    private String[] addPostIds = new String[0];
    private String[] removePostIds = new String[0];

    public String[] getAddPostIds() {
        return addPostIds;
    }

    public void setAddPostIds(String[] addPostIds) {
        this.addPostIds = addPostIds;
    }

    public String[] getRemovePostIds() {
        return removePostIds;
    }

    public void setRemovePostIds(String[] removePostIds) {
        this.removePostIds = removePostIds;
    }
}
