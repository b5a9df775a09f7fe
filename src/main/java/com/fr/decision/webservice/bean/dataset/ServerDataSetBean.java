/*
 * Describes a server dataset by id, name, type and its data as one string. The one-argument
 * constructor fills only the name, and id, type and data stay null until their setters run.
 */
package com.fr.decision.webservice.bean.dataset;

public class ServerDataSetBean {
    private String datasetId;
    private String datasetName;
    private String datasetType;
    /**
     * Kept as a single string, and nothing here reads its content or checks it against
     * datasetType.
     */
    private String datasetData;

    public ServerDataSetBean() {
    }

    /**
     * Sets only the name, for callers that know a dataset by name alone.
     */
    public ServerDataSetBean(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(String datasetId) {
        this.datasetId = datasetId;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getDatasetType() {
        return datasetType;
    }

    public void setDatasetType(String datasetType) {
        this.datasetType = datasetType;
    }

    public String getDatasetData() {
        return datasetData;
    }

    public void setDatasetData(String datasetData) {
        this.datasetData = datasetData;
    }

}
