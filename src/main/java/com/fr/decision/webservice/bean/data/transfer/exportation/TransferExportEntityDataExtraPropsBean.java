/*
 * Carries kind-specific properties by name; values may be numbers, strings or lists of strings.
 */
package com.fr.decision.webservice.bean.data.transfer.exportation;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties of an exported entity beyond its common data, by name.
 */
public class TransferExportEntityDataExtraPropsBean {

    /**
     * Starts as an empty HashMap that accepts null values, which the homepage builder stores for
     * absent pages.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
