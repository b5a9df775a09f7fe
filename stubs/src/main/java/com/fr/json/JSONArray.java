// Replacement for the framework's JSON array, over org.json.
package com.fr.json;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    /**
     * Nested objects and arrays come back as this package's types.
     */
    @Override
    public Object opt(int index) {
        Object value = super.opt(index);
        Object adopted = JSONObject.adopt(value);
        if (adopted != value) {
            super.put(index, adopted);
        }
        return adopted;
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) super.getJSONObject(index);
    }

    @Override
    public JSONObject optJSONObject(int index) {
        return (JSONObject) super.optJSONObject(index);
    }

    /**
     * Jackson writes this array as its list.
     */
    @JsonValue
    @Override
    public List<Object> toList() {
        return super.toList();
    }
}
