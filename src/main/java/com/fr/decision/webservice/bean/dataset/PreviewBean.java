/*
 * Names a dataset to preview and the parameter values to use for it. The parameter list starts
 * empty, not null, until setParameters replaces it.
 */
package com.fr.decision.webservice.bean.dataset;

import java.util.ArrayList;
import java.util.List;

public class PreviewBean {
    private String datasetName;
    /**
     * Starts as an empty list, so callers can add to it or loop over it without a null check.
     */
    private List<ParameterBean> parameters = new ArrayList<ParameterBean>();

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public List<ParameterBean> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterBean> parameters) {
        this.parameters = parameters;
    }

}
