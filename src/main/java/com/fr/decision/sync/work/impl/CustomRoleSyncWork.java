/*
 * Reads one role name per row and gives it an id from the id column, an earlier row, the platform
 * or soft data. Each role then runs through an id checker that also refuses the administrators'
 * role. preparePlatformData loads the platform cache before beforePrepareSyncData builds the sync
 * cache and checker. afterPrepareSyncData removes used soft data and publishes the checker's
 * changed and failed ids.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.work.check.impl.AbstractIdChecker;
import com.fr.decision.web.constant.DecCst;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * Syncs custom roles, keyed by trimmed name. The administrators' role is never synced: a row
 * naming it fails, so a data set cannot make administrators.
 */
public class CustomRoleSyncWork extends OneToOneSyncWork<CustomRole> {

    /**
     * After departments and posts, before the department roles and the user links.
     */
    public static final int PROCESS_ORDER = 4;

    /**
     * Trimmed name of the administrators' role, which is kept out of the platform cache; null if
     * that role is absent or nameless.
     */
    private String superRoleName;

    public CustomRoleSyncWork(PersonnelController personnelController, SyncDetail detail) {
        super(personnelController, detail);
    }

    @Override
    public void preparePlatformData() throws Exception {
        platformData = CacheFactory.getDefaultCache();
        for (CustomRole role : controller.find(QueryFactory.create())) {
            // Leaving the administrators' role out of platformData means no row can match or cover
            // it.
            if (DecCst.SUPER_USER_ROLE.equals(role.getId())) {
                superRoleName = role.getName() == null ? null : role.getName().trim();
            } else {
                platformData.put(role.getName().trim(), role);
            }
        }
        softDataMap = softDataController.findByType(SoftRoleType.CUSTOM);
    }

    @Override
    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
        syncData = CacheFactory.getDefaultCache();
        idChecker = new AbstractIdChecker<CustomRole>(detail.getOperationType(), detail.getSourceConflictStrategy(),
                detail.getRoleIdColumn() > -1, syncData, platformData, softDataMap) {
            @Override
            protected boolean reject(String name, CustomRole role) {
                // Catches the administrators' role both by its name and, with an id column, by its
                // id.
                return name.equals(superRoleName) || DecCst.SUPER_USER_ROLE.equals(role.getId());
            }
        };
    }

    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        if (detail.getRoleColumn() <= -1) {
            return;
        }
        String name = getTrimValueAt(dataModel, rowData.getRow(), detail.getRoleColumn());
        if (StringUtils.isEmpty(name)) {
            return;
        }
        String id;
        // The id column wins. Otherwise an earlier row of this name lends its id so repeats agree;
        // failing that, the platform id, a soft-data id or a new one is used.
        if (detail.getRoleIdColumn() > -1) {
            id = getTrimValueAt(dataModel, rowData.getRow(), detail.getRoleIdColumn());
        } else if (syncData.containsKey(name)) {
            id = syncData.get(name).getId();
        } else {
            id = generateId(platformData.get(name));
            // A name found only in soft data takes back its old id. inverse().remove takes the
            // name's entry out of the map, and the name is queued for deletion in
            // afterPrepareSyncData.
            if (platformData.get(name) == null && softDataMap.containsValue(name)) {
                prepareDeleteNames.add(name);
                id = softDataMap.inverse().remove(name);
            }
        }
        CustomRole role = new CustomRole().id(id).name(name).enable(true)
                .creationType(detail.getOperationType()).lastOperationType(detail.getOperationType());
        CustomRole platform = platformData.get(name);
        if (platform != null) {
            // The description is not in the data set, so it is carried over from the platform
            // role; a failed row sets no role on rowData.
            role.setDescription(platform.getDescription());
        }
        if (idChecker.check(name, role)) {
            return;
        }
        // Only the first record of a name is cached; later rows with the same id pass the checker
        // but are not stored again.
        if (!syncData.containsKey(name)) {
            syncData.put(name, role);
        }
        rowData.setCustomRole(role);
    }

    @Override
    public CascadeData afterPrepareSyncData(CascadeData cascadeData) throws Exception {
        // Queued soft names are deleted before the null check, so this happens even with no
        // checker.
        softDataController.delete(prepareDeleteNames, SoftRoleType.CUSTOM);
        if (idChecker == null) {
            return cascadeData;
        }
        // over() drops replaced names from the platform cache; the changed platform ids and failed
        // ids then go into cascadeData under this class.
        idChecker.over();
        cascadeData.setPlatformChangedIds(CustomRoleSyncWork.class, idChecker.getChangedPlatformIds().keySet());
        cascadeData.setFailedSyncIds(CustomRoleSyncWork.class, idChecker.getFailedIds());
        return cascadeData;
    }

    /**
     * Removes the custom roles of other sources, except the administrators' role.
     */
    @Override
    public void clearDiffSource() throws Exception {
        controller.remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.neq("creationType", detail.getOperationType()))
                .addRestriction(RestrictionFactory.neq("id", DecCst.SUPER_USER_ROLE)));
    }

    @Override
    public int processOrder() {
        return PROCESS_ORDER;
    }

    @Override
    protected int idColumn() {
        return detail.getRoleIdColumn();
    }

    @Override
    protected Class<CustomRole> dataClass() {
        return CustomRole.class;
    }

    @Override
    protected RoleType roleType() {
        return RoleType.CUSTOM;
    }

    @Override
    protected String name(CustomRole role) {
        return role.getName();
    }
}
