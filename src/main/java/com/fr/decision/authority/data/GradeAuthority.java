/*
 * Each role setter also rewrites the inherited id, so the object is identified by whichever of the
 * dep role, custom role or user was set last. roleType is set separately, and the role setters
 * never touch it.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.personnel.DepRole;

/**
 * A role a manager may administer (delegated administration): a dep role, a custom role or a user.
 * Its id is the id of that role or user.
 */
public class GradeAuthority extends BaseAuthority {

    /**
     * Not derived from the role fields; the caller sets it to match the role that was stored.
     */
    private RoleType roleType = null;

    private DepRole depRole = null;

    private CustomRole customRole = null;

    private User user = null;

    public RoleType getRoleType() {
        return roleType;
    }

    public GradeAuthority roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }

    public DepRole getDepRole() {
        return depRole;
    }

    public GradeAuthority depRole(DepRole depRole) {
        this.depRole = depRole;
        // Passing null also clears the id. The other role fields stay as they were, so after
        // depRole(A) then user(U) the id is U's while depRole still holds A.
        setId(depRole != null ? depRole.getId() : null);
        return this;
    }

    public CustomRole getCustomRole() {
        return customRole;
    }

    public GradeAuthority customRole(CustomRole customRole) {
        this.customRole = customRole;
        // Also sets the id to the custom role's id, or to null when passed null, replacing any id
        // set before.
        setId(customRole != null ? customRole.getId() : null);
        return this;
    }

    public User getUser() {
        return user;
    }

    public GradeAuthority user(User user) {
        this.user = user;
        // Also sets the id to the user's id, or to null when passed null, replacing any id set
        // before.
        setId(user != null ? user.getId() : null);
        return this;
    }
}
