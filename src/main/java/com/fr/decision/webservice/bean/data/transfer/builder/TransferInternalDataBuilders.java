/*
 * Moves entries of entity type 0 (nodes in the authority tree held by AuthorityContext's
 * controller) between systems, one entry at a time. Export loads an entry by id and builds its
 * transfer beans: basic data with a root-first display-name chain, extra props, dependencies and
 * related resources from TransferInternalDataFactory, and authority records grouped by type and
 * value. Import is two passes: buildImportData previews an exported bean, matching its name chain
 * against existing entries and checking that dependency resources exist. importData then writes
 * each entry, overwriting by id or creating it along its path, and only after that replaces its
 * authority records and imports its dependencies.
 */
package com.fr.decision.webservice.bean.data.transfer.builder;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthoritiesBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityCarrierBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityAuthorityDetailBean;
import com.fr.decision.webservice.bean.data.transfer.TransferEntityDependencyBean;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferInternalDataFactory;
import com.fr.decision.webservice.bean.data.transfer.exportation.ExportEntityRelatedResourceBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataBean;
import com.fr.decision.webservice.bean.data.transfer.exportation.TransferExportEntityDataExtraPropsBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDataValidBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportDisplayDataBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportEntityBean;
import com.fr.decision.webservice.bean.data.transfer.importation.TransferImportResultBean;
import com.fr.decision.webservice.exception.data.transfer.TransferEntryTypeConflictException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.general.ComparatorUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TransferInternalDataBuilders extends AbstractTransferDataBuilder {

    @Override
    public boolean acceptEntityType(int type) {
        // Only type 0 is accepted; the same 0 tags the preview bean, each import result and the
        // authorityEntityType of every record built in importEntityAuthorities.
        return type == 0;
    }

    @Override
    public List<ExportEntityRelatedResourceBean> getRelatedResources(String entityId) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);
        // The getById result goes to the factory unchecked, so the factory sees null for an
        // unknown id.
        return TransferInternalDataFactory.getRelatedResources(entity);
    }

    @Override
    public TransferExportEntityDataBean exportEntityData(String entityId) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);
        if (entity != null) {
            // The device type is exported as an integer; directImportEntity later ANDs it with the
            // parent folder's device type.
            TransferExportEntityDataBean entityDataBean = new TransferExportEntityDataBean(entity.getId(),
                    entity.getParentId(),
                    entity.getDisplayName(),
                    entity.getExpandType(),
                    entity.getDeviceType().toInteger(),
                    entity.getPath(),
                    entity.getSortIndex());

            // The full name is the display-name chain from the root down to this entry, which
            // import uses to find or rebuild the entry's location.
            entityDataBean.setFullName(getTransferEntryFullName(entity));
            entityDataBean.setCoverId(entity.getCoverId());
            entityDataBean.setDescription(entity.getDescription());
            entityDataBean.setIcon(entity.getIcon());
            entityDataBean.setMobileIcon(entity.getMobileIcon());

            return entityDataBean;
        }

        // An unknown id is logged and yields null instead of an exception.
        FineLoggerFactory.getLogger().error("entity " + entityId + " is not exist");
        return null;
    }

    @Override
    public TransferExportEntityDataExtraPropsBean exportDataExtraProps(String entityId) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);

        return TransferInternalDataFactory.buildEntityExtraProps(entity);
    }

    @Override
    public List<TransferEntityAuthoritiesBean> exportEntityAuthorities(String entityId) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);

        // Records are grouped by a detail bean built from display name, type 0, authority type and
        // authority value, so in a HashMap two records with equal type and value fall into one
        // list when the bean's equals and hashCode match them.
        Map<TransferEntityAuthorityDetailBean, List<AuthorityRecord>> map = new HashMap<TransferEntityAuthorityDetailBean, List<AuthorityRecord>>();

        for (AuthorityRecord authorityRecord : AuthorityContext.getInstance().getAuthorityController().findAuthorityRecord(entity.getId())) {
            TransferEntityAuthorityDetailBean transferEntityAuthorityDetailBean = new TransferEntityAuthorityDetailBean(entity.getDisplayName(), 0, authorityRecord.getAuthorityType().toInteger(), authorityRecord.getAuthority().toInteger());

            // Get-or-create: a first record starts a new list, and later records with the same key
            // append to it; the put is then a no-op replacement for an existing list.
            List<AuthorityRecord> records = map.get(transferEntityAuthorityDetailBean);
            if (records == null) {
                records = new ArrayList<AuthorityRecord>();
            }
            records.add(authorityRecord);

            map.put(transferEntityAuthorityDetailBean, records);
        }

        // The grouped map goes to the inherited overload, which turns each group into an export
        // bean.
        return exportEntityAuthorities(map);
    }

    @Override
    public List<TransferEntityDependencyBean> exportEntityDependencies(String entityId) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);
        return TransferInternalDataFactory.buildEntityDependencies(entity);
    }

    @Override
    public TransferImportDisplayDataBean buildImportData(TransferExportDataBean data) throws Exception {
        // The preview only records what import would do; nothing is written here.
        TransferImportDisplayDataBean displayData = new TransferImportDisplayDataBean(0);
        // 获取路径
        displayData.setEntityFullPath(getImportEntityFullName(data.getData()));

        // 依赖项的路径/id
        List<TransferEntityDependencyBean> dependencies = data.getDependencies();
        // With no dependencies the origin path is left unset, not set to an empty list.
        if (dependencies != null && !dependencies.isEmpty()) {
            displayData.setDependencyOriginPath(
                    getImportEntityDependencyPath(dependencies));
        }

        // 权限数据
        checkAuthorityCarriersValid(data.getAuthorities());

        return displayData;
    }

    @Override
    public List<TransferImportResultBean> importData(List<TransferImportEntityBean> importEntityBeans) {
        // One result per input bean; a null input list gives an empty result list.
        List<TransferImportResultBean> importResults = new ArrayList<TransferImportResultBean>();

        if (importEntityBeans != null) {
            // Home pages (entry type 2) go last, so the entries they show are imported before them.
            importEntityBeans.sort(Comparator.comparing(bean -> bean.getEntityDataBean().getEntryType() == 2));
            for (TransferImportEntityBean importEntityBean : importEntityBeans) {
                String importId = importEntityBean.getImportId();
                String entityId = importEntityBean.getEntityId();

                TransferExportEntityDataBean dataBean = importEntityBean.getEntityDataBean();
                TransferExportEntityDataExtraPropsBean dataExtraPropsBean = importEntityBean.getEntityDataExtraPropsBean();
                List<TransferEntityAuthoritiesBean> entityAuthorityBeans = importEntityBean.getEntityAuthorityBeans();
                List<TransferEntityDependencyBean> entityDependencyBeans = importEntityBean.getEntityDependencyBeans();

                // The result is built before the try so it keeps its paths and entry type even
                // when the import below throws.
                TransferImportResultBean importResult = new TransferImportResultBean(importId, 0);
                importResult.setDependencyPath(getDependencyPathFromImportData(importEntityBean.getDependencyOriginPath()));
                // The full path comes from the preview's TransferImportDataValidBean, i.e. the
                // joined path built in getImportEntityFullName.
                importResult.setFullPath(importEntityBean.getEntityFullPath().getImportDataAttr());
                importResult.setEntryType(dataBean.getEntryType());

                // Order matters: the entity must exist first because authority records are keyed
                // by its id and dependencies are attached to the entity object.
                try {
                    // 导入实体
                    Authority entity = importEntityDataAndExtraProp(entityId, dataBean, dataExtraPropsBean);

                    // 导入权限数据
                    importEntityAuthorities(entity.getId(), entityAuthorityBeans);

                    // 导入依赖
                    TransferInternalDataFactory.importEntityDependencies(entity, entityDependencyBeans);

                    importResult.setImportResult(true);
                } catch (Exception e) {
                    // A failing bean is logged and marked failed with its stack trace; the loop
                    // goes on with the next bean.
                    FineLoggerFactory.getLogger().error(e.getMessage());
                    importResult.setImportMsg(WebServiceUtils.getStackTraceInfo(e));
                    importResult.setImportResult(false);
                } finally {
                    // Exactly one result is added per input bean, in import order, whether the
                    // import succeeded or failed.
                    importResults.add(importResult);
                }
            }
        }

        return importResults;
    }


    /**
     * Flattens the preview beans into their path strings; null gives an empty list.
     */
    private List<String> getDependencyPathFromImportData(List<TransferImportDataValidBean> importDataValidBeans) {
        List<String> path = new ArrayList<String>();

        if (importDataValidBeans != null) {
            for (TransferImportDataValidBean importDataValidBean : importDataValidBeans) {
                path.add(importDataValidBean.getImportDataAttr());
            }
        }

        return path;
    }

    /**
     * Matches an exported chain against live entries. Example: fullName [Root, Reports, Sales]
     * gives the display attr Reports/Sales; the query loads every entry named Sales, and the first
     * whose own chain joins to Root/Reports/Sales returns its id with flag false. With no match
     * the flag is true. A one-segment chain uses the exported id as the attr, and an empty chain
     * logs and returns null.
     */
    private TransferImportDataValidBean getImportEntityFullName(TransferExportEntityDataBean entityDataBean) throws Exception {
        String[] fullPaths = entityDataBean.getFullName();
        if (ArrayUtils.isEmpty(fullPaths)) {
            FineLoggerFactory.getLogger().error("entity fullName is empty.");
            return null;
        }

        String lastFullPath;
        if (fullPaths.length == 1) {
            lastFullPath = entityDataBean.getId();
        } else {
            lastFullPath = StringUtils.join("/", ArrayUtils.remove(fullPaths, 0));
        }

        // Filtering by the last name only narrows the candidates; the full-chain compare below
        // separates same-named entries in different folders.
        List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", fullPaths[fullPaths.length - 1])));
        if (!authorities.isEmpty()) {
            for (Authority authority : authorities) {
                if (ComparatorUtils.equals(StringUtils.join("/", getTransferEntryFullName(authority)), StringUtils.join("/", fullPaths))) {
                    return new TransferImportDataValidBean(lastFullPath, authority.getId(), false);
                }
            }
        }

        return new TransferImportDataValidBean(lastFullPath, true);
    }

    /**
     * Each non-empty origin path becomes one bean with an empty id, flagged true when
     * ResourceIOUtils reports no resource at that path; empty paths are dropped.
     */
    private List<TransferImportDataValidBean> getImportEntityDependencyPath(List<TransferEntityDependencyBean> dependencyBeans) {
        List<TransferImportDataValidBean> importDataValidBean = new ArrayList<TransferImportDataValidBean>();

        for (TransferEntityDependencyBean dependencyBean : dependencyBeans) {
            String dependencyPath = dependencyBean.getOriginPath();
            if (StringUtils.isNotEmpty(dependencyPath)) {
                importDataValidBean.add(new TransferImportDataValidBean(dependencyPath, "", !ResourceIOUtils.exist(dependencyPath)));
            }
        }

        return importDataValidBean;
    }

    /**
     * Walks the parent chain upward, then reverses it. Example: Sales (parent Reports) and Reports
     * (parent Root, whose parent is null) collect [Sales, Reports, Root], returned as [Root,
     * Reports, Sales].
     */
    private String[] getTransferEntryFullName(Authority entity) {
        String parentId = entity.getParentId();

        List<String> fullName = new LinkedList<String>();
        fullName.add(entity.getDisplayName());

        Authority parentEntity;
        while (parentId != null) {
            // Reset each pass so a failed lookup ends the walk instead of reusing the previous
            // parent; lookup exceptions are logged and treated as a missing parent.
            parentEntity = null;
            try {
                parentEntity = AuthorityContext.getInstance().getAuthorityController().getById(parentId);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
            if (parentEntity == null) {
                break;
            }
            parentId = parentEntity.getParentId();
            fullName.add(parentEntity.getDisplayName());
        }

        Collections.reverse(fullName);

        return fullName.toArray(new String[0]);
    }

    /**
     * A null list leaves the entry's records as they are, while any non-null list, even an empty
     * one, replaces them all through overwriteAuthorityRecord.
     */
    private void importEntityAuthorities(String entryId, List<TransferEntityAuthoritiesBean> entityAuthoritiesBeans) throws Exception {
        if (entityAuthoritiesBeans == null) {
            return;
        }

        List<AuthorityRecord> authorityRecords = new ArrayList<AuthorityRecord>();

        for (TransferEntityAuthoritiesBean entityAuthoritiesBean : entityAuthoritiesBeans) {
            TransferEntityAuthorityDetailBean privilegeDetail = entityAuthoritiesBean.getPrivilegeDetail();

            // The type and value are decoded once per bean and shared by every carrier record
            // built from it.
            AuthorityType authorityType = AuthorityType.fromInteger(privilegeDetail.getPrivilegeType());
            AuthorityValue authorityValue = AuthorityValue.fromInteger(privilegeDetail.getPrivilegeValue());

            // Only carriers whose full name was validated become records; getDeposts carriers map
            // to DEP, roles to CUSTOM, users to USER and posts to POST.
            for (TransferEntityAuthorityCarrierBean carrierBean : entityAuthoritiesBean.getDeposts()) {
                if (carrierBean.isFullNameValid()) {
                    authorityRecords.add(new AuthorityRecord().authorityType(authorityType).authority(authorityValue).roleType(RoleType.DEP)
                            .authorityEntityType(0)
                            .roleId(carrierBean.getId()));
                }
            }

            for (TransferEntityAuthorityCarrierBean carrierBean : entityAuthoritiesBean.getRoles()) {
                if (carrierBean.isFullNameValid()) {
                    authorityRecords.add(new AuthorityRecord().authorityType(authorityType).authority(authorityValue).roleType(RoleType.CUSTOM)
                            .authorityEntityType(0)
                            .roleId(carrierBean.getId()));
                }
            }

            for (TransferEntityAuthorityCarrierBean carrierBean : entityAuthoritiesBean.getUsers()) {
                if (carrierBean.isFullNameValid()) {
                    authorityRecords.add(new AuthorityRecord().authorityType(authorityType).authority(authorityValue).roleType(RoleType.USER)
                            .authorityEntityType(0)
                            .roleId(carrierBean.getId()));
                }
            }

            for (TransferEntityAuthorityCarrierBean carrierBean : entityAuthoritiesBean.getPosts()) {
                if (carrierBean.isFullNameValid()) {
                    authorityRecords.add(new AuthorityRecord().authorityType(authorityType).authority(authorityValue).roleType(RoleType.POST)
                            .authorityEntityType(0)
                            .roleId(carrierBean.getId()));
                }
            }
        }

        // All records across all beans are written in one overwrite, after the whole list is
        // built.
        AuthorityContext.getInstance().getAuthorityController().overwriteAuthorityRecord(entryId, authorityRecords);
    }

    private Authority importEntityDataAndExtraProp(String entityId, TransferExportEntityDataBean dataBean, TransferExportEntityDataExtraPropsBean dataExtraPropsBean) throws Exception {
        Authority entity;
        // A non-empty id means the caller matched an existing entry; otherwise the entry is placed
        // by its exported path.
        if (StringUtils.isNotEmpty(entityId)) {
            // 覆盖entity
            entity = overrideImportEntity(entityId, dataBean, dataExtraPropsBean);
        } else {
            // 按路径直接导入entity
            entity = directImportEntity(dataBean, dataExtraPropsBean);
        }

        return entity;
    }

    /**
     * Overwrite keeps the entry's name, parent, sort index and device type, and changes only its
     * description, path, cover and icons.
     */
    private Authority overrideImportEntity(String entityId, TransferExportEntityDataBean dataBean, TransferExportEntityDataExtraPropsBean dataExtraPropsBean) throws Exception {
        Authority entity = AuthorityContext.getInstance().getAuthorityController().getById(entityId);
        // An entry whose expand type differs from the exported entry type throws; importData
        // catches it and records a failed result.
        if (entity.getExpandType() != dataBean.getEntryType()) {
            throw new TransferEntryTypeConflictException();
        }

        entity.description(dataBean.getDescription())
                .path(dataBean.getPath())
                .coverId(dataBean.getCoverId())
                .icon(dataBean.getIcon())
                .mobileIcon(dataBean.getMobileIcon());

        AuthorityContext.getInstance().getAuthorityController().update(entity);

        // Extra props are imported after update, against the already-saved entity.
        TransferInternalDataFactory.importEntityExtraProps(entity, dataExtraPropsBean);

        return entity;
    }

    private Authority directImportEntity(TransferExportEntityDataBean dataBean, TransferExportEntityDataExtraPropsBean dataExtraPropsBean) throws Exception {
        String[] fullPath = dataBean.getFullName();
        // A null or empty full name is rejected before any lookup.
        if (!ArrayUtils.isNotEmpty(fullPath)) {
            throw new Exception("full name is empty.");
        }

        // 获取父节点
        Authority parent = AuthorityContext.getInstance().getAuthorityController().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", fullPath[0])));

        // The first segment must name an existing entry found by display name; it is never created
        // here.
        String parentId = parent.getId();

        DeviceType deviceType = parent.getDeviceType();
        // Each folder found or created here becomes the parent for the next segment. Its device
        // type is passed down, so new folders take the device type of their nearest ancestor, and
        // a new entry keeps its exported devices that its parent supports, as a move narrows them.
        for (int i = 1; i < fullPath.length - 1; i++) {
            String name = fullPath[i];
            List<Authority> existedEntities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                    parentId, QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", name)));

            if (existedEntities == null || existedEntities.isEmpty()) {
                long maxSortIndex = 0;

                List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                        parentId, QueryFactory.create());

                // A new child sorts last: one past getMaxSortIndex of the current children,
                // recomputed for each created folder.
                maxSortIndex = EntryService.getInstance().getMaxSortIndex(authorities) + 1;

                // Created folders get expand type 3 and the current device type, then are added at
                // once so the next segment can find them as a parent.
                parent = new Authority().sortIndex(maxSortIndex).parentId(parentId).displayName(name).deviceType(deviceType).expandType(3);

                AuthorityContext.getInstance().getAuthorityController().add(parent);
            } else {
                // When several children share the name, the first returned is used.
                parent = existedEntities.get(0);
            }

            parentId = parent.getId();
            deviceType = parent.getDeviceType();
        }

        List<Authority> existedEntities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                parentId, QueryFactory.create().addRestriction(RestrictionFactory.eq("displayName", dataBean.getName())));

        Authority authority;
        if (existedEntities == null || existedEntities.isEmpty()) {
            long maxSortIndex = 0;

            List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().findChildren(
                    parentId, QueryFactory.create());

            maxSortIndex = EntryService.getInstance().getMaxSortIndex(authorities) + 1;

            // The device type is the bitwise AND of the exported and parent values; for example
            // exported 3 and parent 1 give 1.
            authority = new Authority().sortIndex(maxSortIndex).parentId(parentId).displayName(dataBean.getName())
                    .deviceType(DeviceType.fromInteger(dataBean.getDeviceType() & deviceType.toInteger())).expandType(dataBean.getEntryType());
        } else {
            // An existing same-named entry is reused with its own device type, expand type and
            // sort index; only the fields below are overwritten.
            authority = existedEntities.get(0);
        }

        // These fields are applied to both a newly built and a reused entry.
        authority.setDescription(dataBean.getDescription());
        authority.setCoverId(dataBean.getCoverId());
        authority.setIcon(dataBean.getIcon());
        authority.setMobileIcon(dataBean.getMobileIcon());
        authority.setPath(dataBean.getPath());

        // Extra props are imported for the entry, and the entity is returned so importData can
        // attach authorities and dependencies to its id.
        TransferInternalDataFactory.importEntityExtraProps(authority, dataExtraPropsBean);

        return authority;
    }
}
