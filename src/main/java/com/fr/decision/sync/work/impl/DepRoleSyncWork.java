/*
 * Keeps department roles in step with the synced departments and posts: each enabled department
 * gets a role, and each department-post pair gets its own role. preparePlatformData loads the
 * stored roles and the soft-deleted role entries. prepareSyncData then gives each row a role id,
 * reading the department that DepartmentSyncWork already put on the row. afterPrepareSyncData
 * drops roles whose department or post failed or changed and fills in full paths, and addOrUpdate
 * writes new or changed roles. resolveSourceConflict and delete remove roles that no longer belong
 * to this source, and all steps share the three maps below.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SourceConflictData;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.data.DepartAndPost;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.general.data.DataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class DepRoleSyncWork extends AbstractSyncWork {
    /**
     * Roles seen in the current source, keyed by department, post (empty for a department-only
     * role) and operation type, each mapped to the role id it will be stored under.
     */
    private Map<DepartAndPost, String> syncDepRoles = new HashMap<>();
    /**
     * Stored roles keyed the same way; the inverse view lets addOrUpdate and removeDepRole find a
     * role by its id.
     */
    private BiMap<DepartAndPost, String> platformDepRoles = HashBiMap.create();
    /**
     * Soft-deleted role ids mapped to the department id, or to department id and post id joined by
     * ^~^, that they belonged to; searched through inverse() to revive an id.
     */
    private BiMap<String, String> softDataMap = HashBiMap.create();
    private SoftDataController softDataController = personnelController.getSoftDataController();
    /**
     * Processing position of this work; DepartmentSyncWork has 2, and prepareSyncData reads the
     * department that step sets on each row.
     */
    public static final int PROCESS_ORDER = 5;

    public DepRoleSyncWork(PersonnelController controller, SyncDetail syncDetail) {
        super(controller, syncDetail);
    }

    @Override
    public void checkPlatformDirtyData() throws Exception {
        personnelController.checkDepRole();
    }

    @Override
    public void preparePlatformData() throws Exception {
        // The key carries each role's creation type and stored full path, which addOrUpdate later
        // compares with the source's values.
        for (DepRole depRole : personnelController.findDepRole()) {
            DepartAndPost departAndPost = new DepartAndPost(depRole.getDepartmentId(), depRole.getPostId(), depRole.getCreationType());
            departAndPost.setFullPath(depRole.getFullPath());
            platformDepRoles.put(departAndPost, depRole.getId());
        }
        softDataMap = softDataController.findByType(SoftRoleType.DEP_ROLE);

    }


    /**
     * Rows with no department, or a disabled one, get no role. DepartmentSyncWork puts a disabled
     * placeholder on rows its id check rejects, so those rows stop here.
     */
    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        if (rowData.getDepartment() == null || !rowData.getDepartment().isEnable()) {
            return;
        }
        // The empty post id marks the department-only role.
        DepartAndPost depRole = new DepartAndPost(rowData.getDepartment().getId(),
                "", detail.getOperationType());
        // The department role is added for every enabled department and is the row's role unless
        // the row has a post, whose role replaces it below.
        if (!syncDepRoles.containsKey(depRole)) {
            // Id lookup order: a stored role with the same key, then a soft-deleted role of this
            // department, then a fresh UUID; the first row of a department fixes the id for every
            // later row.
            String depRoleId = platformDepRoles.get(depRole);
            if (depRoleId == null) {
                if (softDataMap.containsValue(depRole.getDepartmentId())) {
                    depRoleId = softDataMap.inverse().get(depRole.getDepartmentId());
                } else {
                    depRoleId = UUIDUtil.generate();
                }
            }
            syncDepRoles.put(depRole, depRoleId);
        }
        rowData.setDepRoleId(syncDepRoles.get(depRole));

        if (rowData.getPost() == null) {
            return;
        }

        DepartAndPost depPostRole = new DepartAndPost(rowData.getDepartment().getId(),
                rowData.getPost().getId(), detail.getOperationType());
        // Soft data holds post roles under department id ^~^ post id, e.g. department d1 and post
        // p7 give d1^~^p7.
        String processedId = depPostRole.getDepartmentId() + "^~^" + depPostRole.getPostId();
        // A pair already seen keeps its id, so all rows with the same department and post share
        // one role.
        if (syncDepRoles.containsKey(depPostRole)) {
            rowData.setDepRoleId(syncDepRoles.get(depPostRole));
        } else {
            String depRoleId = platformDepRoles.get(depPostRole);
            if (depRoleId == null) {
                if (softDataMap.containsValue(processedId)) {
                    depRoleId = softDataMap.inverse().get(processedId);
                } else {
                    depRoleId = UUIDUtil.generate();
                }
            }
            syncDepRoles.put(depPostRole, depRoleId);
            rowData.setDepRoleId(depRoleId);
        }
    }

    /**
     * Cascades the failures and platform changes of the department and post steps. Matching roles
     * are removed from the sync map, so addOrUpdate never writes them, and from the stored map,
     * and their ids are published for later steps. Full paths are filled in last, once only the
     * surviving roles remain.
     */
    @Override
    public CascadeData afterPrepareSyncData(CascadeData cascadeData) throws Exception {
        Set<String> prepareDeleteDepIds = cascadeDeleteDepRoles(cascadeData.getFailedSyncIds(DepartmentSyncWork.class),
                cascadeData.getFailedSyncIds(PostSyncWork.class), syncDepRoles);
        cascadeData.setFailedSyncIds(DepRoleSyncWork.class, prepareDeleteDepIds);

        Set<String> platformChangedIds = cascadeDeleteDepRoles(cascadeData.getPlatformChangedIds(DepartmentSyncWork.class),
                cascadeData.getPlatformChangedIds(PostSyncWork.class), platformDepRoles);
        cascadeData.setPlatformChangedIds(DepRoleSyncWork.class, platformChangedIds);
        refreshDepRoleFullPath(cascadeData);

        return cascadeData;
    }

    @Override
    public void addOrUpdate() throws Exception {
        // Values (department id or ^~^ key) of the soft-deleted entries revived below; they are
        // deleted from the soft table after the loop.
        Set<String> softIds = new LinkedHashSet<>();
        for (Map.Entry<DepartAndPost, String> depRoleEntry : syncDepRoles.entrySet()) {
            DepartAndPost key = depRoleEntry.getKey();
            // A role is inserted when no stored role has its key; stored roles are updated only
            // when type or full path differ.
            if (!platformDepRoles.containsKey(key)) {
                String value = depRoleEntry.getValue();
                DepRole createRole = new DepRole();
                String processedId = key.getDepartmentId() + "^~^" + key.getPostId();
                // A department-only role revives the soft-deleted id of its department, and a post
                // role revives the one stored under its ^~^ key. Removing the entry from the
                // inverse view stops a second role from reusing the same id.
                if (StringUtils.isEmpty(key.getPostId()) && softDataMap.containsValue(key.getDepartmentId())) {
                    softIds.add(key.getDepartmentId());
                    createRole.setId(softDataMap.inverse().remove(key.getDepartmentId()));
                } else if (softDataMap.containsValue(processedId)) {
                    softIds.add(processedId);
                    createRole.setId(softDataMap.inverse().remove(processedId));
                } else {
                    createRole.setId(value);
                }
                createRole.setDepartmentId(key.getDepartmentId());
                createRole.setPostId(key.getPostId());
                createRole.setCreationType(key.getType());
                createRole.setLastOperationType(key.getType());
                createRole.setFullPath(key.getFullPath());
                personnelController.addDepRole(createRole);
            } else {
                // Looks the stored key up by role id to compare its type and full path with the
                // source's.
                DepartAndPost platformRole = platformDepRoles.inverse().get(depRoleEntry.getValue());
                if (platformRole.getType() != key.getType() || !Objects.equals(platformRole.getFullPath(), key.getFullPath())) {
                    DepRole updateRole = new DepRole().id(depRoleEntry.getValue()).
                            departmentId(key.getDepartmentId()).
                            postId(key.getPostId()).
                            creationType(key.getType()).
                            lastOperationType(key.getType()).
                            fullPath(key.getFullPath());
                    personnelController.updateDepRole(updateRole);
                }
            }
        }
        softDataController.delete(softIds, SoftRoleType.DEP_ROLE);
    }


    /**
     * Works only when a department or post was deleted for a conflict, or the strategy is COVER.
     * Roles of deleted departments or posts are deleted. Roles still in the source take the
     * current operation type. Roles of departments from another source are kept as other-source
     * roles when their post is empty or also from another source, else deleted. Remaining roles
     * are deleted only when their post belongs to another source.
     */
    @Override
    public SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData) throws Exception {
        Set<String> departmentDeletedIds = sourceConflictData.getDeletedIds(DepartmentSyncWork.class);
        Set<String> postDeletedIds = sourceConflictData.getDeletedIds(PostSyncWork.class);

        Set<String> departmentOtherIds = sourceConflictData.getOtherSourceIds(DepartmentSyncWork.class);
        Set<String> postOtherIds = sourceConflictData.getOtherSourceIds(PostSyncWork.class);

        if (departmentDeletedIds.isEmpty() && postDeletedIds.isEmpty() &&
                detail.getSourceConflictStrategy() != SourceConflictStrategy.COVER) {
            return sourceConflictData;
        }

        Set<String> deletedIds = new HashSet<String>();
        Set<String> otherIds = new HashSet<String>();
        Map<String, DepartAndPost> updateDepRole = new HashMap<String, DepartAndPost>();

        for (Map.Entry<DepartAndPost, String> departAndPost : platformDepRoles.entrySet()) {
            DepartAndPost key = departAndPost.getKey();
            String value = departAndPost.getValue();
            if (departmentDeletedIds.contains(key.getDepartmentId()) || postDeletedIds.contains(key.getPostId())) {
                deletedIds.add(value);
                continue;
            }
            if (syncDepRoles.containsKey(key)) {
                if (key.getType() != detail.getOperationType()) {
                    // The stored key is changed in place and queued, so updateDepRole writes the
                    // new type under the same id.
                    key.setType(detail.getOperationType());
                    updateDepRole.put(value, key);
                }
                // 部门由其他数据源创建时, 岗位为空或岗位也属于其他数据源则作其他数据来源处理, 否则删除
            } else if (departmentOtherIds.contains(key.getDepartmentId())) {
                if (StringUtils.isEmpty(key.getPostId()) || postOtherIds.contains(key.getPostId())) {
                    otherIds.add(value);
                } else {
                    deletedIds.add(value);
                }
                // 部门不属于其他数据源, 但岗位属于其他数据源, 直接删掉该岗位角色
            } else {
                if (StringUtils.isEmpty(key.getPostId()) || !postOtherIds.contains(key.getPostId())) {
                    continue;
                }
                deletedIds.add(value);
            }
        }
        // Updates are written before deletions; removeDepRole also drops the deleted ids from
        // platformDepRoles.
        updateDepRole(updateDepRole);
        removeDepRole(deletedIds);
        sourceConflictData.setDeletedIds(getClass(), deletedIds);
        sourceConflictData.setOtherSourceIds(getClass(), otherIds);
        return sourceConflictData;
    }

    /**
     * Deletes stored roles created by KEY sync that the source no longer has, plus the roles the
     * controller reports as source conflicts. addSoftData must run before removeDepRole because it
     * reads the stored records by id to copy them into the soft-delete table, and after removal
     * they are gone. The ids are then published as soft-deleted.
     */
    @Override
    public void delete(CascadeData cascadeData) throws Exception {
        Set<String> deletedAddKeySets = new HashSet<String>();

        platformDepRoles.forEach((depAndPost, value) -> {
            if (depAndPost.getType() == SyncOperationType.KEY && !syncDepRoles.containsKey(depAndPost)) {
                deletedAddKeySets.add(value);
            }
        });
        deletedAddKeySets.addAll(personnelController.getSourceConflictDepRole().stream().map(DepRole::getId).collect(Collectors.toList()));
        addSoftData(deletedAddKeySets);
        removeDepRole(deletedAddKeySets);
        cascadeData.setSoftDeletedIds(getClass(), deletedAddKeySets);
    }

    /**
     * 释放同步缓存
     */
    public SyncWorkResult over() throws Exception {
        // softDataMap is not cleared here; the result carries the DEP role type and two empty
        // sets.
        syncDepRoles.clear();
        platformDepRoles.clear();
        return new SyncWorkResult(RoleType.DEP, new HashSet<>(), new HashSet<>());
    }

    public int processOrder() {
        return PROCESS_ORDER;
    }

    /**
     * A department-only role takes its department's full path, and a post role takes that path
     * plus -_- and the department id. E.g. department d2 with path d1 gives d1 for its role and
     * d1-_-d2 for its post roles. A department with no entry gives its role a null path and its
     * post roles just d2; a null map is treated as empty.
     */
    private void refreshDepRoleFullPath(CascadeData cascadeData) {
        Map<String, String> departmentFullPaths = cascadeData.getDepartmentFullPaths();
        if (departmentFullPaths == null) {
            departmentFullPaths = new HashMap<String, String>();
        }
        for (Map.Entry<DepartAndPost, String> departAndPost : syncDepRoles.entrySet()) {
            DepartAndPost key = departAndPost.getKey();
            String depFullPath = departmentFullPaths.get(key.getDepartmentId());
            if (StringUtils.isEmpty(key.getPostId())) {
                key.setFullPath(depFullPath);
            } else {
                depFullPath = StringUtils.isNotEmpty(depFullPath) ? depFullPath + "-_-" + key.getDepartmentId() : key.getDepartmentId();
                key.setFullPath(depFullPath);
            }
        }
    }

    /**
     * 级联删除所属部门或岗位已删除的部门岗位角色, 返回被删除的角色 id
     */
    private Set<String> cascadeDeleteDepRoles(Set<String> departmentIds, Set<String> postIds, Map<DepartAndPost, String> map) {
        Set<String> deleteDepRoleIds = new HashSet<String>();
        if (!CollectionUtils.isEmpty(departmentIds) || !CollectionUtils.isEmpty(postIds)) {
            Iterator<Map.Entry<DepartAndPost, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<DepartAndPost, String> depRole = iterator.next();
                DepartAndPost departAndPost = depRole.getKey();
                if (departmentIds.contains(departAndPost.getDepartmentId()) || postIds.contains(departAndPost.getPostId())) {
                    deleteDepRoleIds.add(depRole.getValue());
                    iterator.remove();
                }
            }
        }
        return deleteDepRoleIds;
    }


    private StringBuilder getFullParentName(String fullPath, Map<String, Department> departmentMap) {
        if (StringUtils.isEmpty(fullPath)) {
            return new StringBuilder();
        }
        String[] fullPaths = fullPath.split("-_-");
        StringBuilder fullParentName = new StringBuilder();
        for (String depId : fullPaths) {
            Department department = departmentMap.get(depId);
            if (department == null) {
                FineLoggerFactory.getLogger().warn("depRole's fullPath has error departmentId:{}", depId);
                return null;
            }
            fullParentName.append(department.getName()).append("-");
        }
        return fullParentName;
    }

    /**
     * Deletes in batches of 500 ids per id-in query, then removes the same ids from
     * platformDepRoles through its inverse view so later steps no longer see them.
     */
    private void removeDepRole(Set<String> deleteDepRoleId) throws Exception {
        for (Set<String> deleteIds : CollectionUtil.splitSet(deleteDepRoleId, 500)) {
            personnelController.getDepartmentController().removeDepRole(QueryFactory.create().addRestriction(RestrictionFactory.in("id", deleteIds)));
        }
        deleteDepRoleId.forEach(id -> {
            DepartAndPost key = platformDepRoles.inverse().remove(id);
        });
    }

    /**
     * Loads all stored roles once and hands the record of each role being deleted to the soft data
     * controller.
     */
    private void addSoftData(Set<String> deleteDepRoleId) throws Exception {
        Map<String, DepRole> depRoleMap = personnelController.findDepRole().stream().collect(Collectors.toMap(DepRole::getId, depRole -> depRole));
        for (String id : deleteDepRoleId) {
            softDataController.addFromDepRole(depRoleMap.get(id));
        }
    }

    /**
     * Writes each queued key's department, post, type and full path under its role id, with
     * creation and last operation type set to the same value.
     */
    private void updateDepRole(Map<String, DepartAndPost> updateDepRole) throws Exception {
        for (Map.Entry<String, DepartAndPost> departAndPost : updateDepRole.entrySet()) {
            DepRole updateRole = new DepRole().id(departAndPost.getKey()).
                    departmentId(departAndPost.getValue().getDepartmentId()).
                    postId(departAndPost.getValue().getPostId()).
                    creationType(departAndPost.getValue().getType()).
                    lastOperationType(departAndPost.getValue().getType()).
                    fullPath(departAndPost.getValue().getFullPath());
            personnelController.updateDepRole(updateRole);
        }
    }
}
