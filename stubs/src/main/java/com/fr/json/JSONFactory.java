// Replacement for the framework's JSON factory.
package com.fr.json;

public class JSONFactory {

    private JSONFactory() {
    }

    public static Object createJSON(JSON type) {
        if (type == JSON.OBJECT) {
            return new JSONObject();
        }
        throw new IllegalArgumentException("Unknown JSON type: " + type);
    }
}
