// Stand-in for the framework's per-request thread-local values: this program keeps none, so there is nothing to clear.
package com.fr.web.utils;

public class ThreadLocalUtils {

    private ThreadLocalUtils() {
    }

    public static void clear() {
    }
}
