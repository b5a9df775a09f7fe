/*
 * Reports how one imported path matches this server, pairing the text shown with the matching
 * local id.
 */
package com.fr.decision.webservice.bean.data.transfer.importation;

/**
 * A path checked on import: what is shown, the id of the local entity it matches, and newData when
 * nothing matches.
 */
public class TransferImportDataValidBean {

    private String importDataAttr;
    private String importDataId;
    private boolean newData;

    public TransferImportDataValidBean() {
    }

    public TransferImportDataValidBean(String importDataAttr, boolean newData) {
        // Sets the id to an empty string rather than null, so getImportDataId is non-null for this
        // form.
        this(importDataAttr, "", newData);
    }

    public TransferImportDataValidBean(String importDataAttr, String importDataId, boolean newData) {
        this.importDataAttr = importDataAttr;
        this.importDataId = importDataId;
        this.newData = newData;
    }

    public String getImportDataAttr() {
        return importDataAttr;
    }

    public String getImportDataId() {
        return importDataId;
    }

    public boolean isNewData() {
        return newData;
    }
}
