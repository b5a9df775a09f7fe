/*
 * Tells internal expand record types from the others by value.
 */
package com.fr.decision.authority.base.constant;

/**
 * Expand record types up to 100 are reserved for the program's own expanders.
 */
public class ExpandRecordType {

    private static final int MAX_INTERNAL_TYPE = 100;

    public static boolean isInternalType(int type) {
        // Zero and negative values count as internal too; 101 is the first value that does not.
        return type <= MAX_INTERNAL_TYPE;
    }
}
