// Replacement for the framework's formula calculator: holds the parameter values a data set reads.
package com.fr.script;

import java.util.HashMap;
import java.util.Map;

public class Calculator {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public static Calculator createCalculator() {
        return new Calculator();
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        return values.get(name);
    }
}
