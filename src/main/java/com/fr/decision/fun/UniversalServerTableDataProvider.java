/*
 * Converts one TableData subtype to and from JSON, and names the type and its class.
 */
package com.fr.decision.fun;

import com.fr.base.TableData;
import com.fr.json.JSONObject;

/**
 * Turns one kind of server data set into JSON and back. Registered by data set type name.
 */
public interface UniversalServerTableDataProvider<T extends TableData> {

    String nameForTableData();

    /**
     * The class of the data sets this provider handles, matching T.
     */
    Class<T> classForTableData();

    JSONObject serialize(T tableData) throws Exception;

    /**
     * Builds the data set from its JSON; old is the stored data set being edited, or null.
     */
    T deserialize(T old, JSONObject json) throws Exception;
}
