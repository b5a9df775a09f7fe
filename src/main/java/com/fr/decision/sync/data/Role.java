/*
 * Value key of a role membership: the same role id under two role types gives two different Roles.
 * hashCode uses the same two fields as equals, so Roles work in hash sets.
 */
package com.fr.decision.sync.data;

import java.util.Objects;

/**
 * A role a user belongs to: its id and role type value. Equal when both match.
 */
public class Role {

    private final String roleId;
    private final int roleType;

    public Role(String roleId, int roleType) {
        this.roleId = roleId;
        this.roleType = roleType;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleType() {
        return roleType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Role)) {
            return false;
        }
        Role other = (Role) o;
        return roleType == other.roleType && Objects.equals(roleId, other.roleId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(roleId, roleType);
    }
}
