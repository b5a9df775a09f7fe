/*
 * An immutable pair whose equals and hashCode both use the id and the type, which keeps the two
 * consistent for hash maps and sets.
 */
package com.fr.decision.authority.entry;

import com.fr.decision.authority.base.constant.RoleType;

import java.util.Objects;

/**
 * A role as a map key: its id together with its type, since ids of different role types may
 * coincide.
 */
public class RoleEntry {

    private final String roleId;

    private final RoleType roleType;

    public RoleEntry(String roleId, RoleType roleType) {
        this.roleId = roleId;
        this.roleType = roleType;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since instanceof is false for null.
        if (!(o instanceof RoleEntry)) {
            return false;
        }
        RoleEntry other = (RoleEntry) o;
        // Objects.equals allows a null id; the types are compared by identity.
        return Objects.equals(roleId, other.roleId) && roleType == other.roleType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(roleId, roleType);
    }
}
