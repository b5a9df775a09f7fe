// Replacement for the framework's JSON object, over org.json.
package com.fr.json;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class JSONObject extends org.json.JSONObject {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public JSONObject() {
        super();
    }

    public JSONObject(String source) {
        super(source);
    }

    public JSONObject(Map<?, ?> map) {
        super(map);
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * The bean's properties as Jackson sees them.
     */
    public static JSONObject mapFrom(Object bean) {
        return new JSONObject(MAPPER.convertValue(bean, Map.class));
    }

    /**
     * This object as a bean of the type, through Jackson; unknown properties are ignored.
     */
    public <T> T mapTo(Class<T> type) {
        return MAPPER.convertValue(toMap(), type);
    }

    /**
     * Nested objects and arrays come back as this package's types.
     */
    @Override
    public Object opt(String key) {
        Object value = super.opt(key);
        Object adopted = adopt(value);
        if (adopted != value) {
            super.put(key, adopted);
        }
        return adopted;
    }

    /**
     * Null for a missing key.
     */
    @Override
    public JSONArray getJSONArray(String key) {
        return has(key) ? (JSONArray) super.getJSONArray(key) : null;
    }

    /**
     * Jackson writes this object as its map.
     */
    @JsonValue
    @Override
    public Map<String, Object> toMap() {
        return super.toMap();
    }

    static Object adopt(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            org.json.JSONObject source = (org.json.JSONObject) value;
            JSONObject copy = new JSONObject();
            for (String key : source.keySet()) {
                copy.put(key, source.opt(key));
            }
            return copy;
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            org.json.JSONArray source = (org.json.JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < source.length(); i++) {
                copy.put(source.opt(i));
            }
            return copy;
        }
        return value;
    }
}
