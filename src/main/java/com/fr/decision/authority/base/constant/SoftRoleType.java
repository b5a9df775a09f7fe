/*
 * Kinds of soft-deleted data with fixed integer values 1 to 5, kept through SoftRoleTypeConverter.
 */
package com.fr.decision.authority.base.constant;

/**
 * The kinds of soft-deleted data. DEP, CUSTOM, USER and POST share their values with
 * {@link RoleType}.
 */
public enum SoftRoleType {
    /**
     * DEP_ROLE, value 5, is the only kind with no RoleType counterpart.
     */
    DEP(1), CUSTOM(2), USER(3), POST(4), DEP_ROLE(5);

    private final int value;

    SoftRoleType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * Null for an unknown value.
     */
    public static SoftRoleType fromInteger(int value) {
        for (SoftRoleType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
