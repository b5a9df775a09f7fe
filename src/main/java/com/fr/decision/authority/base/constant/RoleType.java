/*
 * Role kinds with fixed integer values 1 to 4, kept in the database through RoleTypeConverter.
 */
package com.fr.decision.authority.base.constant;

/**
 * The kinds of role an authority or membership belongs to. The values are shared with
 * {@link SoftRoleType}, so a role type converts to the soft role type of the same name.
 */
public enum RoleType {
    DEP(1), CUSTOM(2), USER(3), POST(4);

    private final int value;

    RoleType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * Null for an unknown value.
     */
    public static RoleType fromInteger(int value) {
        // For example, 4 gives POST, while 5 gives null because only SoftRoleType has a kind with
        // that value.
        for (RoleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
