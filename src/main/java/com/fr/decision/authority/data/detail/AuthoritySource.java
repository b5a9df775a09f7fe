/*
 * Describes the origin of an authority as a role type plus any of a custom role, a department post
 * or a post. Fluent setters return this. The two-argument departmentPost wraps a department and a
 * post into a new DepItem.
 */
package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;

/**
 * Where an authority detail comes from: the role type and, for roles, the custom role, the
 * department post or the post that holds it.
 */
public class AuthoritySource {

    /**
     * All four fields start null, and nothing here ties roleType to the other three, so any
     * combination can be set.
     */
    private RoleType roleType = null;

    private CustomRole customRole = null;

    private DepItem departmentPost = null;

    private Post post = null;

    public RoleType getRoleType() {
        return roleType;
    }

    public AuthoritySource roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public CustomRole getCustomRole() {
        return customRole;
    }

    public AuthoritySource customRole(CustomRole customRole) {
        this.customRole = customRole;
        return this;
    }

    public DepItem getDepartmentPost() {
        return departmentPost;
    }

    public AuthoritySource departmentPost(DepItem departmentPost) {
        this.departmentPost = departmentPost;
        return this;
    }

    /**
     * A department, or a post inside the department when post is not null.
     */
    public AuthoritySource departmentPost(Department department, Post post) {
        // Builds a fresh DepItem on each call and replaces any earlier departmentPost. Passing a
        // null post leaves the item holding only the department.
        DepItem item = new DepItem();
        item.setDepartment(department);
        item.setPost(post);
        this.departmentPost = item;
        return this;
    }

    public Post getPost() {
        return post;
    }

    public AuthoritySource post(Post post) {
        this.post = post;
        return this;
    }
}
