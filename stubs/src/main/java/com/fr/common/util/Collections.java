// Replacement for the framework's collection checks.
package com.fr.common.util;

import java.util.Collection;

public class Collections {

    private Collections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
