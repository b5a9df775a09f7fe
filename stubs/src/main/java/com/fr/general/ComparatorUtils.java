// Replacement for the framework's comparison helpers.
package com.fr.general;

import java.util.Objects;

public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Null-safe equality; arrays compare by content.
     */
    public static boolean equals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }
}
