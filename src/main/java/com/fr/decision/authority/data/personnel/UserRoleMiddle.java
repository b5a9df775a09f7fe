/*
 * Links one user to one role by id, with roleType telling which kind of role roleId points at. The
 * fields are set by fluent methods that return this.
 */
package com.fr.decision.authority.data.personnel;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * A user's membership of a role (a custom role or a dep role).
 */
public class UserRoleMiddle extends BaseDataRecord {

    private String userId;

    /**
     * Read roleId together with roleType, because custom roles and dep roles are separate record
     * classes.
     */
    private String roleId;

    private RoleType roleType;

    /**
     * This class extends BaseDataRecord rather than BaseUserDataRecord, so it has no creation
     * type, operation type or enable flag.
     */
    public UserRoleMiddle id(String id) {
        setId(id);
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserRoleMiddle userId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public UserRoleMiddle roleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public UserRoleMiddle roleType(RoleType roleType) {
        this.roleType = roleType;
        return this;
    }
}
