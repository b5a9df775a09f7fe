/*
 * Reports one entity's import outcome: which entity, its path and dependency paths, its entry
 * type, and a success flag with a message.
 */
package com.fr.decision.webservice.bean.data.transfer.importation;

import java.util.List;

/**
 * The outcome of importing one entity.
 */
public class TransferImportResultBean {

    private String importId;
    private int entityType;
    private String fullPath;
    /**
     * Null until set, not an empty list.
     */
    private List<String> dependencyPath;
    private int entryType;
    /**
     * Defaults to false until set.
     */
    private boolean importResult;
    private String importMsg;

    /**
     * importId and entityType have no setters, so every result is tied to them from construction;
     * there is no no-argument constructor.
     */
    public TransferImportResultBean(String importId, int entityType) {
        this.importId = importId;
        this.entityType = entityType;
    }

    public String getImportId() {
        return importId;
    }

    public int getEntityType() {
        return entityType;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public List<String> getDependencyPath() {
        return dependencyPath;
    }

    public void setDependencyPath(List<String> dependencyPath) {
        this.dependencyPath = dependencyPath;
    }

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public boolean isImportResult() {
        return importResult;
    }

    public void setImportResult(boolean importResult) {
        this.importResult = importResult;
    }

    public String getImportMsg() {
        return importMsg;
    }

    public void setImportMsg(String importMsg) {
        this.importMsg = importMsg;
    }
}
