/*
 * Bundles an exported entity with the results of checking it against this server, for display
 * before import: the entity's own path match and one match per dependency.
 */
package com.fr.decision.webservice.bean.data.transfer.importation;

import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;

import java.util.List;
import java.util.UUID;

/**
 * An entity about to be imported, as shown for confirmation: its path and its dependencies' paths,
 * checked against this server.
 */
public class TransferImportDisplayDataBean {

    /**
     * Each instance draws a new random UUID at creation, including through the no-argument
     * constructor, so two checks of the same package get different ids.
     */
    private String id = UUID.randomUUID().toString();
    /**
     * Stays 0 when built with the no-argument constructor.
     */
    private int entityType;
    /**
     * The homepage builder reads getImportDataId from this to turn a name path into a local id.
     */
    private TransferImportDataValidBean entityFullPath;
    private List<TransferImportDataValidBean> dependencyOriginPath;
    private TransferExportDataBean exportData;

    public TransferImportDisplayDataBean() {
    }

    public TransferImportDisplayDataBean(int entityType) {
        this.entityType = entityType;
    }

    public String getId() {
        return id;
    }

    public int getEntityType() {
        return entityType;
    }

    public TransferImportDataValidBean getEntityFullPath() {
        return entityFullPath;
    }

    public void setEntityFullPath(TransferImportDataValidBean entityFullPath) {
        this.entityFullPath = entityFullPath;
    }

    public List<TransferImportDataValidBean> getDependencyOriginPath() {
        return dependencyOriginPath;
    }

    public void setDependencyOriginPath(List<TransferImportDataValidBean> dependencyOriginPath) {
        this.dependencyOriginPath = dependencyOriginPath;
    }

    public TransferExportDataBean getExportData() {
        return exportData;
    }

    public void setExportData(TransferExportDataBean exportData) {
        this.exportData = exportData;
    }
}
