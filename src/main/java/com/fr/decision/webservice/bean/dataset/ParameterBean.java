/*
 * Carries one named parameter as a type, a name and a value text, and turns it into a Parameter.
 * createParameter hands the bean as a whole, through JSON, to Parameter.getParameterFromJson.
 */
package com.fr.decision.webservice.bean.dataset;

import com.fr.base.Parameter;
import com.fr.json.JSONObject;

public class ParameterBean {
    /**
     * Defaults to "String", so the no-argument and two-argument constructors leave the value typed
     * as text.
     */
    private String type = "String";
    private String name;
    private String value;

    public ParameterBean() {
    }

    public ParameterBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ParameterBean(String type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value read as the type: Integer, Long, Double or Boolean, any other type as text.
     */
    public Parameter createParameter() {
        // The whole bean is mapped to JSON, so the type field decides how the value text is read.
        // Changing the type with setType before this call changes the result.
        return Parameter.getParameterFromJson(JSONObject.mapFrom(this));
    }
}
