// Replacement for the framework's data set parameter: a name with a typed value.
package com.fr.base;

import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;

public class Parameter implements ParameterProvider {

    private final String name;
    private final Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value == null ? "" : value;
    }

    /**
     * Reads {"name", "type", "value"}; the type is a simple class name (Integer, Long, Double,
     * Boolean), any other type keeps the value as a string.
     */
    public static Parameter getParameterFromJson(JSONObject json) {
        String text = json.optString("value", "");
        String type = json.optString("type", "String");
        Object value = text;
        if (!text.trim().isEmpty()) {
            if ("Integer".equals(type)) {
                value = Integer.valueOf(text.trim());
            } else if ("Long".equals(type)) {
                value = Long.valueOf(text.trim());
            } else if ("Double".equals(type)) {
                value = Double.valueOf(text.trim());
            } else if ("Boolean".equals(type)) {
                value = Boolean.valueOf(text.trim());
            }
        }
        return new Parameter(json.getString("name"), value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
