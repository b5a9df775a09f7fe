/*
 * Defines one handler per group of entity types that both writes entities out and reads them back
 * in. Export works per entity id through separate calls for the common data, extra properties,
 * privileges, file dependencies and excel dependencies, whose return types match the fields of
 * TransferExportDataBean. Import has two steps: buildImportData checks an exported bean against
 * the local server, and importData takes TransferImportEntityBean items and returns one result
 * each.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;

import java.util.List;

/**
 * Exports the entities of some entity types with their permissions and dependencies, and imports
 * them into another program's data.
 */
public interface TransferDataBuilder {

    /**
     * True when this builder handles entities of the given type number.
     */
    boolean acceptEntityType(int type);

    /**
     * Lists the resources offered for export alongside the entity with the given id.
     */
    List<ExportEntityRelatedResourceBean> getRelatedResources(String entityId) throws Exception;

    /**
     * Null when the entity does not exist.
     */
    TransferExportEntityDataBean exportEntityData(String entityId) throws Exception;

    TransferExportEntityDataExtraPropsBean exportDataExtraProps(String entityId) throws Exception;

    List<TransferEntityAuthoritiesBean> exportEntityAuthorities(String entityId) throws Exception;

    List<TransferEntityDependencyBean> exportEntityDependencies(String entityId) throws Exception;

    List<TransferEntityDependencyBean> exportExcelDependencies(String entityId) throws Exception;

    /**
     * Checks exported data against this program: which entity it would overwrite, which
     * dependencies and permission carriers exist here.
     */
    TransferImportDisplayDataBean buildImportData(TransferExportDataBean data) throws Exception;

    /**
     * One result per entity; a failing entity is reported, not thrown.
     */
    List<TransferImportResultBean> importData(List<TransferImportEntityBean> importEntityBeans);
}
