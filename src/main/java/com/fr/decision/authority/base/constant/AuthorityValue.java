/*
 * The three values a grant can hold, stored as 1, 2 and 3.
 */
package com.fr.decision.authority.base.constant;

/**
 * The value of one grant. FAKE marks a placeholder shown only to keep a tree connected.
 */
public enum AuthorityValue {
    ACCEPT(1), REJECT(2), FAKE(3);

    private final int value;

    AuthorityValue(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }

    /**
     * Null for an unknown value.
     */
    public static AuthorityValue fromInteger(int value) {
        // A linear search of the constants; for example, 2 gives REJECT and 0 gives null.
        for (AuthorityValue authorityValue : values()) {
            if (authorityValue.value == value) {
                return authorityValue;
            }
        }
        return null;
    }
}
