// Replacement for the framework's collection helpers.
package com.fr.stable.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The distinct elements of both collections, in order of first appearance.
     */
    public static <T> Collection<T> union(Collection<? extends T> a, Collection<? extends T> b) {
        Set<T> result = new LinkedHashSet<>();
        if (a != null) {
            result.addAll(a);
        }
        if (b != null) {
            result.addAll(b);
        }
        return new ArrayList<>(result);
    }
}
