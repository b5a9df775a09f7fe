// Replacement for the framework's comparison helpers.
package com.fr.general;

import java.util.Arrays;

public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Null-safe equality; arrays compare by content.
     */
    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        }
        return a.equals(b);
    }
}
