/*
 * Bundles everything exported for one entity into one object that
 * TransferDataBuilder.buildImportData checks against the local server.
 */
package com.fr.decision.webservice.bean.data.transfer.exportation;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;

import java.util.List;

/**
 * An exported entity: its type, data, extra properties, dependencies and privileges.
 */
public class TransferExportDataBean {

    /**
     * Type of the whole entity, kept apart from the entryType inside data.
     */
    private int entityType;
    /**
     * The homepage builder builds beans holding only data, with just a fullName to resolve, so the
     * other fields may be null.
     */
    private TransferExportEntityDataBean data;
    /**
     * May be null; the homepage builder's import returns early on null properties.
     */
    private TransferExportEntityDataExtraPropsBean extraProperties;
    /**
     * The lists have no default and stay null until set.
     */
    private List<TransferEntityDependencyBean> dependencies;
    private List<TransferEntityAuthoritiesBean> authorities;

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public TransferExportEntityDataBean getData() {
        return data;
    }

    public void setData(TransferExportEntityDataBean data) {
        this.data = data;
    }

    public TransferExportEntityDataExtraPropsBean getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(TransferExportEntityDataExtraPropsBean extraProperties) {
        this.extraProperties = extraProperties;
    }

    public List<TransferEntityDependencyBean> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<TransferEntityDependencyBean> dependencies) {
        this.dependencies = dependencies;
    }

    public List<TransferEntityAuthoritiesBean> getAuthorities() {
        return authorities;
    }

    public void setAuthorities(List<TransferEntityAuthoritiesBean> authorities) {
        this.authorities = authorities;
    }
}
