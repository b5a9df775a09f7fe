/*
 * Describes a file-based data set: where the file is, its type, a numeric source, whether column
 * names are wanted, and a parameter list.
 */
package com.fr.decision.webservice.bean.dataset;

import java.util.ArrayList;
import java.util.List;

public class FileDataSetBean {
    private String filePath;
    private String fileType;
    private int source;
    /**
     * Defaults to true, so a bean whose flag is never set reads as true.
     */
    private boolean needColumnName = true;
    /**
     * Starts as an empty list rather than null; setParameters replaces the list itself rather than
     * copying into it.
     */
    private List<ParameterBean> parameters = new ArrayList<ParameterBean>();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isNeedColumnName() {
        return needColumnName;
    }

    public void setNeedColumnName(boolean needColumnName) {
        this.needColumnName = needColumnName;
    }

    public List<ParameterBean> getParameters() {
        return parameters;
    }

    public void setParameters(List<ParameterBean> parameters) {
        this.parameters = parameters;
    }

}
