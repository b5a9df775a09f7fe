/*
 * Two import modes, each paired with the integer that parse reads.
 */
package com.fr.decision.webservice.bean.user;

/**
 * How a user import treats the existing users: KEEP leaves them, CLEAR deletes the manually
 * created users, roles, departments and posts first.
 */
public enum UserImportOperation {
    KEEP(0),
    CLEAR(1);

    private final int value;

    UserImportOperation(int value) {
        this.value = value;
    }

    /**
     * An unknown value gives KEEP.
     */
    public static UserImportOperation parse(int value) {
        // A linear search over values(): parse(1) gives CLEAR, while parse(2) or any other unknown
        // value falls back to KEEP.
        for (UserImportOperation operation : values()) {
            if (operation.value == value) {
                return operation;
            }
        }
        return KEEP;
    }
}
