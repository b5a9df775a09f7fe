/*
 * Both lists default to empty arrays. A bean given only users to add still has a non-null, empty
 * removal array, unless a setter is passed null.
 */
package com.fr.decision.webservice.bean.user;

/**
 * The users to add to and remove from a role, department-post or product.
 */
public class UserUpdateBean {

    private String[] addUserIds = new String[0];
    private String[] removeUserIds = new String[0];

    public String[] getAddUserIds() {
        return addUserIds;
    }

    public void setAddUserIds(String[] addUserIds) {
        this.addUserIds = addUserIds;
    }

    public String[] getRemoveUserIds() {
        return removeUserIds;
    }

    public void setRemoveUserIds(String[] removeUserIds) {
        this.removeUserIds = removeUserIds;
    }
}
