// Replacement for the framework's assist helpers.
package com.fr.stable;

public class AssistUtils {

    private AssistUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
