/*
 * Per-row scratch record shared by the sync works during the row pass. The row index is fixed at
 * creation, and every other field starts null until a work sets it.
 */
package com.fr.decision.sync.data;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;

/**
 * What the sync works read from one row of the data set, filled in work order.
 */
public class RowData {

    /**
     * Index of the row in the data model, as passed by the row loop, counting from 0.
     */
    private final int row;
    private User user;
    private Department department;
    private Post post;
    private CustomRole customRole;
    /**
     * Held as an id, while the other fields hold records.
     */
    private String depRoleId;

    public RowData(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public CustomRole getCustomRole() {
        return customRole;
    }

    public void setCustomRole(CustomRole customRole) {
        this.customRole = customRole;
    }

    public String getDepRoleId() {
        return depRoleId;
    }

    public void setDepRoleId(String depRoleId) {
        this.depRoleId = depRoleId;
    }
}
