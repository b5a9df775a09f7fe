/*
 * Pairs the server-side location of a file an exported entity uses with its location inside the
 * export package.
 */
package com.fr.decision.webservice.bean.data.transfer;

/**
 * A file an exported entity depends on: its path on the server, its path in the export package,
 * and whether it is an attachment.
 */
public class TransferEntityDependencyBean {

    private String originPath;
    private String exportPath;
    private boolean containsAttach;

    /**
     * getRelatedResources in TransferInternalDataFactory takes both the resource name and path
     * from this value.
     */
    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getExportPath() {
        return exportPath;
    }

    public void setExportPath(String exportPath) {
        this.exportPath = exportPath;
    }

    public boolean isContainsAttach() {
        return containsAttach;
    }

    public void setContainsAttach(boolean containsAttach) {
        this.containsAttach = containsAttach;
    }
}
