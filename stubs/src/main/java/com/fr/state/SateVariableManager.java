// Replacement for the framework's state variables: named values the server sets at start, e.g. fineServletURL.
package com.fr.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SateVariableManager {

    private static final Map<String, Object> VARIABLES = new ConcurrentHashMap<String, Object>();

    private SateVariableManager() {
    }

    public static void put(String name, Object value) {
        VARIABLES.put(name, value);
    }

    public static Object get(String name) {
        return VARIABLES.get(name);
    }

    public static void remove(String name) {
        VARIABLES.remove(name);
    }
}
