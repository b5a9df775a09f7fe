/*
 * Syncs user-to-role relations, which have no ids of their own, by comparing two views.
 * platformUserRoles maps each user id to the department and custom roles it already holds.
 * syncUserDepRoles and syncUserCustomRoles map user ids to the role ids attached to source rows by
 * earlier works. afterPrepareSyncData trims both views using the changed and failed ids published
 * by the user, department-role and custom-role works; resolveSourceConflict disconnects relations
 * tied to other sources, addOrUpdate connects missing relations, and delete disconnects relations
 * the source no longer lists unless their role is manual or soft-deleted. over closes all three
 * caches and returns no result.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.personnel.UserRoleMiddle;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SourceConflictData;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.cache.OneToManyCache;
import com.fr.decision.sync.data.Role;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 关联角色的中间表，没有id，需要专门的处理
 */

public class UserRoleMiddleSyncWork extends AbstractSyncWork {
    /**
     * 用户与角色中间表同步优先级
     */
    public final static int PROCESS_ORDER = 6;

    /**
     * 全平台用户角色关联关系  需要处理始末的筛选
     */
    private OneToManyCache<String, Role> platformUserRoles;
    /**
     * 部门对应角色同步数据
     */
    private OneToManyCache<String, String> syncUserDepRoles;
    /**
     * 自定义角色同步数据
     */
    private OneToManyCache<String, String> syncUserCustomRoles;


    public UserRoleMiddleSyncWork(PersonnelController personnelController, SyncDetail detail) {
        super(personnelController, detail);
    }

    @Override
    public void checkPlatformDirtyData() throws Exception {
        personnelController.checkUserRole();
    }

    @Override
    public void preparePlatformData() throws Exception {
        // Relations are read in pages of 100000, and the loop stops at the first short page. For
        // example, 250000 rows take pages of 100000, 100000 and 50000, while exactly 200000 rows
        // need a third request that returns an empty page.
        int i = 0;
        List<UserRoleMiddle> platformData;
        while (true) {
            platformData = this.personnelController.findUserRoleMiddle(i * 100000, 100000);
            if (i == 0) {
                // The cache is created once, from the first page, sized by that page's count and
                // flagged when any role, department or post id column is configured.
                this.platformUserRoles = CacheFactory.getPlatformUserRoleCache(platformData.size(), detail.getRoleIdColumn() > -1 | detail.getDepartmentIdColumn() > -1 | detail.getPostIdColumn() > -1);
            }

            for (UserRoleMiddle platformDataRecord : platformData) {
                // Each stored relation becomes a Role of id and type under its user id, and one
                // user may hold many.
                Role role = new Role(platformDataRecord.getRoleId(), platformDataRecord.getRoleType().toInteger());
                this.platformUserRoles.put(platformDataRecord.getUserId(), role);
            }

            if (platformData.size() < 100000) {
                //小于个数,停止
                break;
            }
            i++;
        }
    }

    @Override
    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
        // Both source-side caches are sized by the source row count. The custom cache is flagged
        // by the role id column, and the department cache by the post or department id column.
        super.beforePrepareSyncData(dataModel);
        //自定义角色同步数据
        this.syncUserCustomRoles = CacheFactory.getSyncUserRolesCache(dataModel.getRowCount(), detail.getRoleIdColumn() > -1);
        //部门对应角色同步数据
        this.syncUserDepRoles = CacheFactory.getSyncUserRolesCache(dataModel.getRowCount(), detail.getPostIdColumn() > -1 | detail.getDepartmentIdColumn() > -1);
    }

    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        if (rowData.getUser() == null) {
            //没有对应值跳过
            return;
        }
        // Role ids come from the row as earlier works left it, so one row can add at most one
        // custom and one department role for its user.
        if (rowData.getCustomRole() != null) {
            this.syncUserCustomRoles.put(rowData.getUser().getId(), rowData.getCustomRole().getId());
        }

        if (StringUtils.isNotEmpty(rowData.getDepRoleId())) {
            this.syncUserDepRoles.put(rowData.getUser().getId(), rowData.getDepRoleId());
        }

    }

    @Override
    public CascadeData afterPrepareSyncData(CascadeData daChaLiu) throws Exception {
        // The platform view is cleaned of changed ids first, and then the source view is cleaned
        // of failed ids. Each step works on its own caches.
        this.cascadePlatformUserRoles(daChaLiu);
        this.cascadeSyncUserRoles(daChaLiu);
        return daChaLiu;
    }

    @Override
    public SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData) throws Exception {

        // Deleted and other-source id sets are read from what the user, department-role and
        // custom-role works published in this conflict data.
        Set<String> deletedUserIds = sourceConflictData.getDeletedIds(UserSyncWork.class);
        Set<String> deletedDepRoleIds = sourceConflictData.getDeletedIds(DepRoleSyncWork.class);
        Set<String> deletedCustomRoleIds = sourceConflictData.getDeletedIds(CustomRoleSyncWork.class);

        Set<String> otherSourceUserIds = sourceConflictData.getOtherSourceIds(UserSyncWork.class);
        Set<String> otherSourceCustomIds = sourceConflictData.getOtherSourceIds(CustomRoleSyncWork.class);
        Set<String> otherSourceDepIds = sourceConflictData.getOtherSourceIds(DepRoleSyncWork.class);

        // Nothing is done when the strategy is not COVER and nothing was deleted. With deletions
        // but no COVER, only the cache cleanup at the end has effect, because the disconnect
        // branch inside the loop requires COVER.
        if (detail.getSourceConflictStrategy() != SourceConflictStrategy.COVER &&
                deletedUserIds.isEmpty() && deletedDepRoleIds.isEmpty() && deletedCustomRoleIds.isEmpty()) {
            return sourceConflictData;
        }


        /*
         * 同步的改动： 源冲突用户解除角色，平台新增角色
         * 平台关于用户关联角色的改动：需要删除
         * 1.被冲突的原始源数据 原来关联的角色，不在冲突数据中，且不在其他源中
         */
        for (String platformUserId : platformUserRoles.keySet()) {

            if (deletedUserIds.contains(platformUserId)) {
                //已删除，则角色自然删除了
                continue;
            }


            for (Role role : this.platformUserRoles.get(platformUserId)) {

                RoleType roleType = RoleType.fromInteger(role.getRoleType());

                //去除被删除角色，交给处理
                if (!contain(deletedDepRoleIds, deletedCustomRoleIds, role) &&
                        detail.getSourceConflictStrategy() == SourceConflictStrategy.COVER) {

                    // In a sync run, a relation is dropped when its user belongs to another source
                    // but its role does not. In any other run type, a relation is dropped when its
                    // user is not from another source but its role is.
                    if (detail.getOperationType() == SyncOperationType.KEY) {
                        //被取代的数据里面，有User数据，但是没有角色数据
                        if (otherSourceUserIds.contains(platformUserId) && !contain(otherSourceDepIds, otherSourceCustomIds, role)) {
                            personnelController.disconnectUserRole(platformUserId, role.getRoleId(), roleType);
                        }
                    } else {
                        //用户数据没有被其他来源覆盖，且有其他来源的角色，则删除

                        if (!otherSourceUserIds.contains(platformUserId) && contain(otherSourceDepIds, otherSourceCustomIds, role)) {
                            personnelController.disconnectUserRole(platformUserId, role.getRoleId(), roleType);
                        }
                    }
                }
            }
        }

        //删除源冲突的用户与角色关系
        deletedUserIds.forEach(x -> platformUserRoles.remove(x));
        // Deleted users and relations to deleted roles are removed from the cache, so the later
        // addOrUpdate and delete steps do not act on them.
        platformUserRoles.removeValue(union(deletedDepRoleIds, deletedCustomRoleIds));

        return sourceConflictData;
    }

    @Override
    public void addOrUpdate() throws Exception {

        //A:直接连接，积屑成多连接，问题是删除没法操作
        //B:积屑成删除 跟平台进行一次对比，一次性删除，这个由于做了标记后删除，自然也不关注了。
        Set<String> syncUserIds = new HashSet<>(syncUserCustomRoles.keySet());
        // Users with custom roles, department roles or both are processed together, each once.
        syncUserIds.addAll(syncUserDepRoles.keySet());

        for (String syncUserId : syncUserIds) {
            //平台角色
            Set<Role> platFormRoles = platformUserRoles.get(syncUserId);
            //同步的部门对应角色
            Set<String> syncDepRoles = this.syncUserDepRoles.get(syncUserId);
            //同步的自定义角色
            Set<String> syncCustomRoles = this.syncUserCustomRoles.get(syncUserId);

            //添加新的部门对应角色
            for (String depRoleId : syncDepRoles) {
                // A relation is connected only when the platform set holds no Role with the same
                // id and the DEP type, so existing relations are not added twice. The custom loop
                // below does the same with the CUSTOM type.
                if (!platFormRoles.contains(new Role(depRoleId, RoleType.DEP.toInteger()))) {
                    this.personnelController.connectUserDepRole(syncUserId, depRoleId);
                }
            }
            //添加新的自定义角色
            for (String customRoleId : syncCustomRoles) {
                if (!platFormRoles.contains(new Role(customRoleId, RoleType.CUSTOM.toInteger()))) {
                    this.personnelController.connectUserCustomRole(syncUserId, customRoleId);
                }
            }
        }
    }

    @Override
    public SyncWorkResult over() throws Exception {
        // All three caches are closed here. This work returns null instead of a SyncWorkResult.
        syncUserCustomRoles.close();
        syncUserDepRoles.close();
        platformUserRoles.close();

        return null;
    }

    @Override
    public void delete(CascadeData cascadeData) throws Exception {

        //部门对应或者自定义角色仍然存在但是用户已删除，则需要删除
        Set<String> softUserId = cascadeData.getSoftDeletedIds(UserSyncWork.class);
        Set<String> softCustomRole = cascadeData.getSoftDeletedIds(CustomRoleSyncWork.class);
        Set<String> softDepRole = cascadeData.getSoftDeletedIds(DepRoleSyncWork.class);

        //已经无效的对应关系，肯定不需要

        this.personnelController.clearUserRoleMiddle(softUserId, softDepRole, softCustomRole);

        // Relations to roles created manually are kept even when the source no longer lists them.
        Set<String> manualCustomRoleId = personnelController.getCustomRoleIds(ManualOperationType.KEY);
        Set<String> manualDepRoleId = personnelController.getDepRoleIds(ManualOperationType.KEY);

        /*
         * 1.用户原有的
         * 2.部门对应角色没有被删除
         * 3.自定义角色没有被删除
         * 以及已创建出的关系。自身如果被删除，那么关系也会被删除
         */
        for (String platformUserId : platformUserRoles.keySet()) {

            if (softUserId.contains(platformUserId)) {
                //已经无效
                continue;
            }

            Set<Role> platFormUserRoles = platformUserRoles.get(platformUserId);
            //同步的部门对应角色
            Set<String> syncDepRoles = this.syncUserDepRoles.get(platformUserId);
            //同步的自定义角色
            Set<String> syncCustomRoles = this.syncUserCustomRoles.get(platformUserId);

            //用户原有的
            for (Role currentRole : platFormUserRoles) {
                // A department relation is disconnected only when its role is not soft-deleted,
                // not manual and not among this user's synced department roles. Any other role
                // type goes through the same checks against the custom sets.
                if (currentRole.getRoleType() == RoleType.DEP.toInteger()) {
                    //部门对应角色
                    if (!softDepRole.contains(currentRole.getRoleId()) &&
                            !manualDepRoleId.contains(currentRole.getRoleId()) &&
                            !syncDepRoles.contains(currentRole.getRoleId())) {
                        personnelController.disconnectUserRole(platformUserId, currentRole.getRoleId(), RoleType.DEP);
                    }
                } else {
                    //自定义角色
                    if (!softCustomRole.contains(currentRole.getRoleId()) &&
                            !manualCustomRoleId.contains(currentRole.getRoleId()) &&
                            !syncCustomRoles.contains(currentRole.getRoleId())) {
                        personnelController.disconnectUserRole(platformUserId, currentRole.getRoleId(), RoleType.CUSTOM);
                    }
                }
            }
        }
    }


    @Override
    public int processOrder() {
        return PROCESS_ORDER;
    }


    private boolean contain(Set<String> depRoleIds, Set<String> customRoleIds, Role role) {
        // Every role type other than DEP is looked up in the custom set.
        if (role.getRoleType() == RoleType.DEP.toInteger()) {
            return depRoleIds.contains(role.getRoleId());
        } else {
            return customRoleIds.contains(role.getRoleId());
        }
    }


    private Set<Role> union(Set<String> depRoles, Set<String> customRoles) {
        // Builds typed Role values from both id sets so that removeValue can match them against
        // cached relations.
        return Stream.concat(depRoles.stream().map(x -> new Role(x, RoleType.DEP.toInteger())),
                customRoles.stream().map(x -> new Role(x, RoleType.CUSTOM.toInteger()))).collect(Collectors.toSet());
    }

    /**
     * Relations whose user or role id was reported as changed on the platform are removed from the
     * platform view, so those relations count as absent when addOrUpdate and delete compare
     * against it.
     */
    private void cascadePlatformUserRoles(CascadeData daChaLiu) {
        Set<String> changedUserIds = daChaLiu.getPlatformChangedIds(UserSyncWork.class);
        Set<String> changedDepRoleIds = daChaLiu.getPlatformChangedIds(DepRoleSyncWork.class);
        Set<String> changedCustomRoleIds = daChaLiu.getPlatformChangedIds(CustomRoleSyncWork.class);

        if (!CollectionUtils.isEmpty(changedDepRoleIds)) {
            this.platformUserRoles.removeValue(changedDepRoleIds.stream().map(x -> new Role(x, RoleType.DEP.toInteger())).collect(Collectors.toSet()));
        }
        if (!CollectionUtils.isEmpty(changedCustomRoleIds)) {
            this.platformUserRoles.removeValue(changedCustomRoleIds.stream().map(x -> new Role(x, RoleType.CUSTOM.toInteger())).collect(Collectors.toSet()));
        }
        if (!CollectionUtils.isEmpty(changedUserIds)) {
            changedUserIds.forEach(x -> this.platformUserRoles.remove(x));
        }
    }

    /**
     * Source relations to roles that failed to sync are dropped, and users that failed lose all
     * their synced relations, so addOrUpdate does not connect either of them.
     */
    private void cascadeSyncUserRoles(CascadeData daChaLiu) {

        Set<String> failedDepRoleIds = daChaLiu.getFailedSyncIds(DepRoleSyncWork.class);
        Set<String> failedCustomRoleIds = daChaLiu.getFailedSyncIds(CustomRoleSyncWork.class);
        Set<String> failedUserIds = daChaLiu.getFailedSyncIds(UserSyncWork.class);

        if (!CollectionUtils.isEmpty(failedDepRoleIds)) {
            this.syncUserDepRoles.removeValue(failedDepRoleIds);
        }

        if (!CollectionUtils.isEmpty(failedCustomRoleIds)) {
            this.syncUserCustomRoles.removeValue(failedCustomRoleIds);
        }

        if (!CollectionUtils.isEmpty(failedUserIds)) {
            for (String failedUserId : failedUserIds) {
                this.syncUserCustomRoles.remove(failedUserId);
                this.syncUserDepRoles.remove(failedUserId);
            }
        }


    }

}
