/*
 * Describes one column of a data set by name, an int value and a type string, with a dataSetValue
 * string named like DataSetBean's field.
 */
package com.fr.decision.webservice.bean.dataset;

public class DataSetColumnBean {
    private String dataSetValue;
    private String columnName;
    /**
     * An int, unlike the other values; it reads 0 when never set.
     */
    private int columnValue;
    private String columnType;

    public String getDataSetValue() {
        return dataSetValue;
    }

    public void setDataSetValue(String dataSetValue) {
        this.dataSetValue = dataSetValue;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(int columnValue) {
        this.columnValue = columnValue;
    }

    public String getColumnType() {
        return columnType;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

}
