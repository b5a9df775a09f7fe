/*
 * Pairs a data set's name with a string value, both plain properties with no defaults or checks.
 */
package com.fr.decision.webservice.bean.dataset;

public class DataSetBean {
    private String dataSetName;
    private String dataSetValue;

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String getDataSetValue() {
        return dataSetValue;
    }

    public void setDataSetValue(String dataSetValue) {
        this.dataSetValue = dataSetValue;
    }

}
