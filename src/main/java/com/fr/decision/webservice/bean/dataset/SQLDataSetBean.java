/*
 * Describes an SQL dataset by the database it runs on, its query text and its parameters. The
 * parameter list is empty, not null, until replaced.
 */
package com.fr.decision.webservice.bean.dataset;

import java.util.ArrayList;
import java.util.List;

public class SQLDataSetBean {
    private String database;
    private String query;
    /**
     * setParameters can replace this with null, so the non-null start holds only until then.
     */
    private List<ParameterBean> parameters = new ArrayList<ParameterBean>();

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<ParameterBean> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterBean> parameters) {
        this.parameters = parameters;
    }

}
