/*
 * Describes a tree dataset built over another table data. It holds the name of that table data,
 * the mark field and the parent mark field (each as a name and an index) and the parameters for
 * it.
 */
package com.fr.decision.webservice.bean.dataset;

import java.util.ArrayList;
import java.util.List;

public class TreeDataSetBean {
    /**
     * The name of the table data the tree is built from, kept as text.
     */
    private String originalTableDataName;
    private String markFieldName;
    /**
     * Starts at 0, the first position, while parentmarkField starts at -1. So only the parent
     * index has a default that no zero-based position equals.
     */
    private int markField;
    private String parentmarkFieldName;
    /**
     * Stays -1 until setParentmarkField runs, a value no zero-based column index takes.
     */
    private int parentmarkField = -1;
    /**
     * Empty, not null, until setParameters replaces it.
     */
    private List<ParameterBean> parameters = new ArrayList<ParameterBean>();

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    public String getMarkFieldName() {
        return markFieldName;
    }

    public void setMarkFieldName(String markFieldName) {
        this.markFieldName = markFieldName;
    }

    public int getMarkField() {
        return markField;
    }

    public void setMarkField(int markField) {
        this.markField = markField;
    }

    public String getParentmarkFieldName() {
        return parentmarkFieldName;
    }

    public void setParentmarkFieldName(String parentmarkFieldName) {
        this.parentmarkFieldName = parentmarkFieldName;
    }

    public int getParentmarkField() {
        return parentmarkField;
    }

    public void setParentmarkField(int parentmarkField) {
        this.parentmarkField = parentmarkField;
    }

    public List<ParameterBean> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterBean> parameters) {
        this.parameters = parameters;
    }

}
