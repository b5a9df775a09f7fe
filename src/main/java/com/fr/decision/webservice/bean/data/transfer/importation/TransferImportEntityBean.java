/*
 * Collects the pieces TransferDataBuilder.importData consumes for one entity, one bean per entity
 * in the list it receives. The data, properties, privilege and dependency fields have the same
 * types as the parts of TransferExportDataBean, and dependencyOriginPath and entityFullPath the
 * same types as the check results in TransferImportDisplayDataBean, so both can be copied across
 * field by field. Every field starts null or 0 and changes only through setters.
 */
package com.fr.decision.webservice.bean.data.transfer.importation;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;

import java.util.List;

/**
 * One entity to import, with its data, privileges, dependencies and the local entity (entityId) it
 * replaces.
 */
public class TransferImportEntityBean {

    /**
     * importId and entityType are the two values TransferImportResultBean needs at construction.
     */
    private String importId;
    private String entityId;
    private int entityType;
    private TransferExportEntityDataBean entityDataBean;
    /**
     * Same type that TransferInternalDataFactory.importEntityExtraProps takes; the homepage
     * builder ignores a null one.
     */
    private TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean;
    private List<TransferEntityAuthoritiesBean> entityAuthorityBeans;
    /**
     * Same type that TransferInternalDataFactory.importEntityDependencies passes on for the
     * attachment copy.
     */
    private List<TransferEntityDependencyBean> entityDependencyBeans;
    /**
     * One check result per dependency path.
     */
    private List<TransferImportDataValidBean> dependencyOriginPath;
    /**
     * Check result for the entity's own path; its import id names the local match.
     */
    private TransferImportDataValidBean entityFullPath;

    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public TransferExportEntityDataBean getEntityDataBean() {
        return entityDataBean;
    }

    public void setEntityDataBean(TransferExportEntityDataBean entityDataBean) {
        this.entityDataBean = entityDataBean;
    }

    public TransferExportEntityDataExtraPropsBean getEntityDataExtraPropsBean() {
        return entityDataExtraPropsBean;
    }

    public void setEntityDataExtraPropsBean(TransferExportEntityDataExtraPropsBean entityDataExtraPropsBean) {
        this.entityDataExtraPropsBean = entityDataExtraPropsBean;
    }

    public List<TransferEntityAuthoritiesBean> getEntityAuthorityBeans() {
        return entityAuthorityBeans;
    }

    public void setEntityAuthorityBeans(List<TransferEntityAuthoritiesBean> entityAuthorityBeans) {
        this.entityAuthorityBeans = entityAuthorityBeans;
    }

    public List<TransferEntityDependencyBean> getEntityDependencyBeans() {
        return entityDependencyBeans;
    }

    public void setEntityDependencyBeans(List<TransferEntityDependencyBean> entityDependencyBeans) {
        this.entityDependencyBeans = entityDependencyBeans;
    }

    public List<TransferImportDataValidBean> getDependencyOriginPath() {
        return dependencyOriginPath;
    }

    public void setDependencyOriginPath(List<TransferImportDataValidBean> dependencyOriginPath) {
        this.dependencyOriginPath = dependencyOriginPath;
    }

    public TransferImportDataValidBean getEntityFullPath() {
        return entityFullPath;
    }

    public void setEntityFullPath(TransferImportDataValidBean entityFullPath) {
        this.entityFullPath = entityFullPath;
    }
}
