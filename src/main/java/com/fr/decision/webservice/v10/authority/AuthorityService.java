/*
 * Reads, restores, copies and configures privileges held by carriers on entities. Each public
 * method resolves the carrier type string to a RoleTypePrivilegeProcessor and the entity type or
 * module string to an InternalPrivilegeType and/or ExternalPrivilegeType, then sends the work to
 * the matching processor calls. Reuse runs in a fixed order: setAuthorityReuse turns modules into
 * type lists, getReuseFromSourcePrivileges merges the source carriers' privileges, and
 * setReuseToTargetPrivileges clears and rewrites each target. Recovery and reuse submit an
 * operation record to MetricRegistry, and the global authorization flags are read from and written
 * to FSConfig. The class keeps no state of its own beyond the lazily created singleton.
 */
package com.fr.decision.webservice.v10.authority;

import com.fr.config.Configuration;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authorize.AuthorizeAttr;
import com.fr.decision.config.FSConfig;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.PageBean;
import com.fr.decision.webservice.bean.authority.AuthorityConfigBean;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.authority.PrivilegeDetailBean;
import com.fr.decision.webservice.bean.authority.PrivilegeOperator;
import com.fr.decision.webservice.bean.authority.ReuseBean;
import com.fr.decision.webservice.bean.authority.ReuseSourceBean;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;
import com.fr.decision.webservice.exception.general.NoPrivilegeException;
import com.fr.decision.webservice.impl.privilege.DefaultAssignAuthorityChecker;
import com.fr.decision.webservice.impl.privilege.DepartmentPostPrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessFactory;
import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.UpdatePrivilegeClearOption;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.impl.privilege.internal.InternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.controller.PrivilegeController;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.decision.webservice.v10.security.SecurityService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.intelli.record.MetricRegistry;
import com.fr.license.function.VT4FR;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorityService {

    /**
     * Volatile is needed for the double-checked locking below, so a thread that sees a non-null
     * reference also sees a fully constructed object.
     */
    private static volatile AuthorityService instance;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static AuthorityService getInstance() {
        if (instance == null) {
            synchronized (AuthorityService.class) {
                if (instance == null) {
                    instance = new AuthorityService();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the carrier's stored privileges for the entity type's accepted types, then reads the
     * requested entities again and returns them keyed by internal or external type name. When the
     * type matches both an internal and an external type, both branches run, both keys are filled
     * and the log detail comes from the external branch. When it matches neither, the map is
     * empty, the detail text stays null and a log record is still submitted.
     */
    public Map<String, Object> authorityRecovery(PrivilegeOperator privilegeOperator) throws Exception {
        // The XSS check runs before any clearing or query, so a rejected value leaves stored
        // privileges untouched.
        SecurityService.checkXss(privilegeOperator.getFieldValueString());
        Map<String, Object> entityRestoreResult = new HashMap<>();
        // Only entities whose id is in the request are read back. The HashSet drops duplicate ids.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", new HashSet<String>(privilegeOperator.getEntityIds())));
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(privilegeOperator.getCarrierType());
        String carrierId = privilegeOperator.getCarrierId();
        String carrierName = null;
        String entityType = privilegeOperator.getEntityType();
        InternalPrivilegeType internalPrivilegeType = RoleTypePrivilegeProcessFactory.getInternalType(entityType);
        if (internalPrivilegeType != null) {
            // 目录 角色 管理系统恢复权限
            carrierName = InterProviderFactory.getProvider().getLocText("Dec-Log_Recover_Inherit_Authority_Detail", new String[]{InterProviderFactory.getProvider().getLocText(internalPrivilegeType.internalPrivilegeLocaleKey())});
            // The clear must come before the read on the next line, so the returned entities show
            // their state after the carrier's own entries were removed.
            roleTypePrivilegeProcessor.clearAuthority(carrierId, internalPrivilegeType.acceptEntityTypes());
            entityRestoreResult.put(internalPrivilegeType.internalType(), roleTypePrivilegeProcessor.getAuthorityEntity(carrierId, internalPrivilegeType.acceptEntityTypes(), queryCondition));
        }
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(entityType);
        if (externalPrivilegeType != null) {
            // 其它系统恢复权限
            carrierName = InterProviderFactory.getProvider().getLocText("Dec-Log_Recover_Inherit_Authority_Detail", new String[]{InterProviderFactory.getProvider().getLocText(externalPrivilegeType.externalPrivilegeDetailLocaleKey())});
            // External privileges are cleared per external type name only, so other external types
            // the carrier holds are kept.
            roleTypePrivilegeProcessor.clearExternalAuthority(carrierId, externalPrivilegeType.externalType());
            entityRestoreResult.put(externalPrivilegeType.externalType(), roleTypePrivilegeProcessor.getExternalAuthorityEntity(carrierId, externalPrivilegeType.externalType(), queryCondition));
        }
        // The carrier name is looked up for the log record, after the privileges were cleared.
        String carrier = roleTypePrivilegeProcessor.getCarrierNameByCarrierId(carrierId);
        // Internal recovery is logged under the privilege-manager module, and an external type
        // supplies its own module name instead.
        String module = "Dec-Module-Privilege_Manager";
        if (externalPrivilegeType != null) {
            module = externalPrivilegeType.getModule();
        }
        MetricRegistry.getMetric().submit(OperateMessage.build(module, "Dec-Authority_Set", carrier, "Dec-Log_Recover_Inherit_Authority",
                carrierName));
        return entityRestoreResult;
    }

    /**
     * 获取可授权实体以其权限。
     *
     * @param privilegeOperator 请求参数
     * @return 可授权实体以其权限
     */
    public Map<String, Object> getAuthorityEntityByCarrier(PrivilegeOperator privilegeOperator) throws Exception {

        SecurityService.checkXss(privilegeOperator.getFieldValueString());

        Map<String, Object> data = new HashMap<>();
        // Builds the same id filter as recovery, but this method only reads and changes nothing.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.in("id", new HashSet<String>(privilegeOperator.getEntityIds())));
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(privilegeOperator.getCarrierType());
        InternalPrivilegeType internalPrivilegeType = RoleTypePrivilegeProcessFactory.getInternalType(privilegeOperator.getEntityType());
        // Internal and external results go under different keys, so a type that matches both
        // yields two entries.
        if (internalPrivilegeType != null) {
            // 目录 角色 管理系统 权限
            data.put(internalPrivilegeType.internalType(), roleTypePrivilegeProcessor.getAuthorityEntity(privilegeOperator.getCarrierId(), internalPrivilegeType.acceptEntityTypes(), queryCondition));
        }
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(privilegeOperator.getEntityType());
        if (externalPrivilegeType != null) {
            // 其它系统权限
            data.put(externalPrivilegeType.externalType(), roleTypePrivilegeProcessor.getExternalAuthorityEntity(privilegeOperator.getCarrierId(), externalPrivilegeType.externalType(), queryCondition));
        }
        return data;
    }

    /**
     * The operator here is built as (carrierId, entityId, bean id, carrierType). The entity-side
     * update below uses (carrierId, bean id, entityId, carrierType). A null details list means no
     * update is made.
     */
    public void updateAuthorityEntityByCarrier(String userId, String carrierId, String entityId, PrivilegeBean privilegeBean, String carrierType) throws Exception {
        // A null detail list means nothing is written. The privilege controller is obtained for
        // the acting user, so that user's controller decides how the update is applied.
        List<AuthorityDetail> authorityDetails = ControllerFactory.getAuthorityDetailsFromPrivilege(privilegeBean);
        if (authorityDetails != null) {
            PrivilegeOperator operator = new PrivilegeOperator(carrierId, entityId, privilegeBean.getId(), carrierType);
            ControllerFactory.getInstance().getPrivilegeController(userId).updatePrivilege(userId, operator, authorityDetails);
        }
    }

    /**
     * Returns the stored records of the listed carriers on one entity, under the carrier type as
     * the only key. If both types match, the external records replace the internal ones. If
     * neither matches, the value is null.
     */
    public Map<String, Object> getAuthorityCarrierByEntity(PrivilegeOperator privilegeOperator) throws Exception {
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(privilegeOperator.getCarrierType());
        InternalPrivilegeType internalPrivilegeType = RoleTypePrivilegeProcessFactory.getInternalType(privilegeOperator.getEntityType());
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(privilegeOperator.getEntityType());
        List<AuthorityRecord> authorityRecords = null;
        // 目录 内部权限
        if (internalPrivilegeType != null) {
            // Carrier ids are put into a HashSet, so duplicates in the request are queried once.
            authorityRecords = roleTypePrivilegeProcessor.getRolePrivilegesByEntity(privilegeOperator.getEntityId(), new HashSet<String>(privilegeOperator.getCarrierIds()));
        }
        // 第三方权限
        if (externalPrivilegeType != null) {
            authorityRecords = roleTypePrivilegeProcessor.getRolePrivilegesByExternalEntity(privilegeOperator.getEntityId(), externalPrivilegeType.externalType(), new HashSet<String>(privilegeOperator.getCarrierIds()));
        }
        Map<String, Object> map = new HashMap<>();
        map.put(privilegeOperator.getCarrierType(), authorityRecords);
        return map;
    }


    /**
     * Convenience overload that obtains the acting user's UserController and passes no extra
     * restrictions.
     */
    public Map<String, Object> getCarriersByEntity(String userId, PrivilegeOperator privilegeOperator, int pageIndex, int pageSize, String keyword) throws Exception {
        return getCarriersByEntity(userId, ControllerFactory.getInstance().getUserController(userId), privilegeOperator, pageIndex, pageSize, keyword);
    }

    @Deprecated
    public Map<String, Object> getCarriersByEntity(String userId, UserController userController, PrivilegeOperator privilegeOperator, int pageIndex, int pageSize, String keyword, Restriction... restrictions) throws Exception {
        // The base condition comes from the user controller for this userId, and any extra
        // restrictions are then added on top of it.
        QueryCondition queryCondition = userController.createManagerUserQueryConditionWithNoRole(QueryFactory.create(), userId);
        // An empty varargs array adds nothing. Null elements are removed before the rest are
        // combined with AND into one restriction.
        if(ArrayUtils.isNotEmpty(restrictions)) {
            queryCondition.addRestriction(RestrictionFactory.and(ArrayUtils.removeAllOccurences(restrictions, null)));
        }
        return getCarriersByEntity(privilegeOperator, pageIndex, pageSize, keyword, queryCondition);
    }

    /**
     * 获取目录、角色、管理系统对应的ID与名称。
     *
     * @return ID与名称
     */
    public Map<String, Object> getCarriersByEntity(PrivilegeOperator privilegeOperator, int pageIndex, int pageSize, String keyword, QueryCondition queryCondition) throws Exception {
        // Starts from an empty PageBean, so an entity type matching neither branch still returns a
        // map with both keys. If both match, the external page replaces the internal one.
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(privilegeOperator.getCarrierType());
        InternalPrivilegeType internalPrivilegeType = RoleTypePrivilegeProcessFactory.getInternalType(privilegeOperator.getEntityType());
        ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(privilegeOperator.getEntityType());
        PageBean<CarrierBean> carriers = new PageBean<>();
        // 目录 角色 管理系统内部权限
        if (internalPrivilegeType != null) {
            carriers = roleTypePrivilegeProcessor.getCarriersByEntity(privilegeOperator.getEntityId(), queryCondition, keyword, pageIndex, pageSize);
        }
        // 其它系统
        if (externalPrivilegeType != null) {
            carriers = roleTypePrivilegeProcessor.getCarriersByExternalEntity(privilegeOperator.getEntityId(), externalPrivilegeType.externalType(), queryCondition, keyword, pageIndex, pageSize);
        }
        Map<String, Object> data = new HashMap<>();
        // The carrier list sits under the carrier type string, next to a "hasNext" flag that tells
        // the caller whether a further page exists.
        data.put(privilegeOperator.getCarrierType(), carriers.getItems());
        data.put("hasNext", carriers.isNext());
        return data;
    }

    public List<CarrierBean> getDepartmentPostTreeByEntity(String userId, String entityId, QueryCondition queryCondition) throws Exception {
        // The userId argument is not used. The tree is built by the department-post processor with
        // the literal type "entry" and the caller's query condition.
        return DepartmentPostPrivilegeProcessor.KEY.getDepartmentPostTreesByEntity(entityId, "entry", queryCondition);
    }

    public void updateCarrierAuthorityByEntity(String userId, String entityId, String carrierId, PrivilegeBean privilegeBean, String carrierType) throws Exception {
        // 角色 管理系统按实体组织
        updateCarrierAuthorityByEntity(userId, ControllerFactory.getInstance().getPrivilegeController(userId), entityId, carrierId, privilegeBean, carrierType);
    }

    public void updateCarrierAuthorityByEntity(String userId, PrivilegeController privilegeController, String entityId, String carrierId, PrivilegeBean privilegeBean, String carrierType) throws Exception {
        // A null detail list skips the update entirely, as in updateAuthorityEntityByCarrier.
        List<AuthorityDetail> authorityDetails = ControllerFactory.getAuthorityDetailsFromPrivilege(privilegeBean);
        if (authorityDetails != null) {
            privilegeController.updatePrivilege(userId, new PrivilegeOperator(carrierId, privilegeBean.getId(), entityId, carrierType),
                    authorityDetails);
        }
    }

    /**
     * Copies the source carriers' privileges for the selected modules onto every target carrier,
     * replacing what the targets held for those modules, then logs one record naming the targets,
     * the sources and the modules.
     */
    public void setAuthorityReuse(String userId, ReuseBean reuseBean) throws Exception {
        ReuseSourceBean reuseSourceBean = reuseBean.getReuseSource();
        ReuseSourceBean reuseTargetBean = reuseBean.getEffectiveTarget();
        List<String> reuseModules = reuseBean.getReuseModule();
        List<Integer> types = new ArrayList<>();
        List<ExternalPrivilegeType> externalPrivilegeTypes = new ArrayList<>();
        List<String> modules = new ArrayList<>();
        // A module string may match an internal type, an external type, both or neither. A string
        // that matches neither adds nothing. A repeated module adds its entity types to the list
        // again.
        for (String module : reuseModules) {
            // 目录 角色 管理系统
            InternalPrivilegeType internalPrivilegeType = RoleTypePrivilegeProcessFactory.getInternalType(module);
            if (internalPrivilegeType != null) {
                types.addAll(Arrays.asList(internalPrivilegeType.acceptEntityTypes()));
                modules.add(InterProviderFactory.getProvider().getLocText(internalPrivilegeType.internalPrivilegeLocaleKey()));
            }
            // 第三方
            ExternalPrivilegeType externalPrivilegeType = RoleTypePrivilegeProcessFactory.getExternalType(module);
            if (externalPrivilegeType != null) {
                externalPrivilegeTypes.add(externalPrivilegeType);
                modules.add(InterProviderFactory.getProvider().getLocText(externalPrivilegeType.externalPrivilegeLocaleKey()));
            }
        }
        List<PrivilegeBean> inPrivileges = new ArrayList<>();
        Map<String, List<PrivilegeBean>> exPrivilegeMap = new HashMap<>();
        List<String> sourceCarriers = new ArrayList<>();
        List<String> destCarriers = new ArrayList<>();
        // The sources are read completely before any target is cleared. If a carrier were both
        // source and target, clearing it first would lose the privileges to be copied.
        getReuseFromSourcePrivileges(reuseSourceBean, types, externalPrivilegeTypes, inPrivileges, exPrivilegeMap, sourceCarriers);
        setReuseToTargetPrivileges(reuseTargetBean, types, inPrivileges, exPrivilegeMap, destCarriers);
        // The detail text joins the source carrier names and the localized module names, each list
        // separated by single spaces.
        String details = InterProviderFactory.getProvider().getLocText("Dec-Authority_Reuse_Target_Detail", new String[]{StableUtils.join(sourceCarriers, " "), StableUtils.join(modules, " ")});
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-Privilege_Manager", "Dec-Reuse_Authority",
                StableUtils.join(destCarriers, " "), "Dec-Log_Reuse", details));
    }

    public AuthorityConfigBean getAuthorityConfig() throws Exception {
        AuthorityConfigBean configBean = new AuthorityConfigBean();
        // Copies the five flags from the stored AuthorizeAttr into a new bean. Nothing is written
        // back.
        AuthorizeAttr authorizeAttr = FSConfig.getInstance().getAuthorizeAttr();
        configBean.setGradeAuth(authorizeAttr.isGradeAuthority());
        configBean.setEditReportAuth(authorizeAttr.isEditReportAuthority());
        configBean.setDataConnectAuth(authorizeAttr.isDataConnectionAuthority());
        configBean.setPostAuth(authorizeAttr.isPostAuthority());
        configBean.setScheduleAuth(authorizeAttr.isScheduleAuthority());
        return configBean;
    }

    public void setAuthorityConfig(AuthorityConfigBean authorityConfig) throws Exception {
        // Only grade authority needs the MultiPrivilege license. The exception is thrown before
        // any configuration change, so a rejected call changes none of the other flags either.
        if (!VT4FR.MultiPrivilege.isSupport() && authorityConfig.isGradeAuth()) {
            throw new FunctionNotSupportException();
        }
        // The change runs through Configurations.update with FSConfig as its only target. The
        // stored AuthorizeAttr is replaced by a new object, so any attribute not set in run()
        // takes the value a new AuthorizeAttr starts with.
        Configurations.update(new Worker() {
            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{FSConfig.class};
            }

            @Override
            public void run() {
                AuthorizeAttr authorizeAttr = new AuthorizeAttr();
                authorizeAttr.setGradeAuthority(authorityConfig.isGradeAuth());
                authorizeAttr.setEditReportAuthority(authorityConfig.isEditReportAuth());
                authorizeAttr.setDataConnectionAuthority(authorityConfig.isDataConnectAuth());
                authorizeAttr.setPostAuthority(authorityConfig.isPostAuth());
                authorizeAttr.setScheduleAuthority(authorityConfig.isScheduleAuth());
                FSConfig.getInstance().setAuthorizeAttr(authorizeAttr);
            }
        });
    }

    /**
     * 获取权限总数量
     * @return 权限总数量
     * @throws Exception 错误异常
     */
    public long getAuthorityNums() throws Exception {
        // The query condition has no restrictions, so every authority record is counted.
        return AuthorityContext.getInstance().getAuthorityController()
                .getAuthorityCount(QueryFactory.create());
    }

    /**
     * 检查用户分配权限给实体是否合法。
     *
     * @param userId         userId
     * @param givenEntityIds givenEntityIds
     * @param authorityType  authorityTypes
     * @param external       第三方类型，为空时按内部权限检查
     * @throws NoPrivilegeException 无权限异常
     */
    public void checkUserAssignAuthority(String userId, Set<String> givenEntityIds, @NotNull Set<AuthorityType> authorityType, @Nullable String external) throws NoPrivilegeException {
        // Administrators, an empty entity set and an empty type set all return without any check.
        if(UserService.getInstance().isAdmin(userId) || CollectionUtils.isEmpty(givenEntityIds)|| CollectionUtils.isEmpty(authorityType)) {
            return;
        }
        // A null or empty external name selects the default internal checker. Otherwise the
        // external type registered under that name performs the check.
        if(StringUtils.isEmpty(external)) {
            DefaultAssignAuthorityChecker.KEY.checkAssignAuthority(userId, givenEntityIds, authorityType);
        }else{
            RoleTypePrivilegeProcessFactory.getExternalType(external).checkAssignAuthority(userId, givenEntityIds, authorityType);
        }
    }

    /**
     * For every source carrier, this records its name, reads its internal records of the given
     * entity types and its records for each selected external type, and drops beans without
     * details. Beans with the same entity id coming from different carriers are merged by
     * mergePrivilegeDetails. Results are returned by filling inPrivileges, exPrivilegeMap and
     * carrierNames.
     */
    private void getReuseFromSourcePrivileges(ReuseSourceBean sourceBean, List<Integer> types, List<ExternalPrivilegeType> externalTypes, List<PrivilegeBean> inPrivileges, Map<String, List<PrivilegeBean>> exPrivilegeMap, List<String> carrierNames) throws Exception {
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(sourceBean.getType());
        Map<String, PrivilegeBean> inPrivilegeMap = new HashMap<>();
        Map<String, List<PrivilegeBean>> exPrivilegeMap2 = new HashMap<>();
        for (String roleId : sourceBean.getRoleIds()) {
            carrierNames.add(RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(sourceBean.getType()).getCarrierNameByCarrierId(roleId));
            // When no internal module was selected, the internal query is skipped for every
            // carrier.
            if (!types.isEmpty()) {
                List<AuthorityRecord> authorityRecords = roleTypePrivilegeProcessor.getAuthorityRecord(roleId, types.toArray(new Integer[0]));
                List<PrivilegeBean> inPrivilegeBeans = authorityRecords2PrivilegeBeans(authorityRecords);
                for (PrivilegeBean privilege : inPrivilegeBeans) {
                    if (ArrayUtils.isNotEmpty(privilege.getValues())) {
                        String id = privilege.getId();
                        // Example: carrier A grants entity e1 details {(1,2)} and carrier B grants
                        // e1 {(1,3),(2,1)}. The map first holds A's bean, then the merged bean
                        // {(1,3),(2,1)} replaces it.
                        PrivilegeBean oldPrivilege = inPrivilegeMap.get(id);
                        if (oldPrivilege == null) {
                            inPrivilegeMap.put(id, privilege);
                        } else {
                            oldPrivilege = mergePrivilegeDetails(oldPrivilege, privilege);
                            inPrivilegeMap.put(id, oldPrivilege);
                        }
                    }
                }
            }
            // External beans are only collected per type name here, and duplicates are kept.
            // Merging by id happens after all carriers have been read.
            for (ExternalPrivilegeType type : externalTypes) {
                List<PrivilegeBean> exPrivilegeBeans = authorityRecords2PrivilegeBeans(roleTypePrivilegeProcessor.getExternalAuthorityRecord(roleId, type.externalType()));
                List<PrivilegeBean> exPrivileges = new ArrayList<>();
                for (PrivilegeBean privilege : exPrivilegeBeans) {
                    if (ArrayUtils.isNotEmpty(privilege.getValues())) {
                        exPrivileges.add(privilege);
                    }
                }
                List<PrivilegeBean> privileges = exPrivilegeMap2.get(type.externalType());
                // For each selected external type, the first carrier stores its list, even an
                // empty one, and later carriers append to it. So every selected external type
                // becomes a key once there is at least one source carrier.
                if (privileges == null || privileges.isEmpty()) {
                    exPrivilegeMap2.put(type.externalType(), exPrivileges);
                } else {
                    privileges.addAll(exPrivileges);
                    exPrivilegeMap2.put(type.externalType(), privileges);
                }
            }
        }
        // The internal merge result has one bean per entity id, in HashMap order.
        inPrivileges.addAll(inPrivilegeMap.values());
        for (Map.Entry<String, List<PrivilegeBean>> exPrivilegeEntry : exPrivilegeMap2.entrySet()) {
            List<PrivilegeBean> oldExPrivileges = exPrivilegeEntry.getValue();
            Map<String, PrivilegeBean> map = new HashMap<>();
            // Within one external type, beans with the same entity id from several carriers are
            // folded one by one into a single bean that keeps the larger value per detail type.
            for (PrivilegeBean exPrivilegeBean : oldExPrivileges) {
                if (!map.containsKey(exPrivilegeBean.getId())) {
                    map.put(exPrivilegeBean.getId(), exPrivilegeBean);
                } else {
                    PrivilegeBean oldPrivilege = map.get(exPrivilegeBean.getId());
                    oldPrivilege = mergePrivilegeDetails(oldPrivilege, exPrivilegeBean);
                    map.put(oldPrivilege.getId(), oldPrivilege);
                }
            }
            exPrivilegeMap.put(exPrivilegeEntry.getKey(), new ArrayList<>(map.values()));
        }
    }

    /**
     * For each target carrier, this clears the selected internal types and every external type
     * key, writes each merged privilege, and appends the carrier's name. Because the external keys
     * come from the selected types, a selected external type with no source records is still
     * cleared on the target.
     */
    private void setReuseToTargetPrivileges(ReuseSourceBean targetBean, List<Integer> types, List<PrivilegeBean> inPrivileges, Map<String, List<PrivilegeBean>> exPrivilegeMap, List<String> carrierNames) throws Exception {
        RoleTypePrivilegeProcessor roleTypePrivilegeProcessor = RoleTypePrivilegeProcessFactory.getRoleTypePrivilegeProcessor(targetBean.getType());
        for (String roleId : targetBean.getRoleIds()) {
            // Clearing first makes the target end with exactly the source's privileges for the
            // selected modules, not a union with its own earlier ones.
            roleTypePrivilegeProcessor.clearAuthority(roleId, types.toArray(new Integer[0]));
            for (String external : exPrivilegeMap.keySet()) {
                roleTypePrivilegeProcessor.clearExternalAuthority(roleId, external);
            }
            String carrier = roleTypePrivilegeProcessor.getCarrierNameByCarrierId(roleId);
            for (PrivilegeBean privilege : inPrivileges) {
                List<AuthorityDetail> authorityDetails = ControllerFactory.getAuthorityDetailsFromPrivilege(privilege);
                // The target was just cleared, so the writes use UpdatePrivilegeClearOption.NONE
                // and add to an empty set.
                roleTypePrivilegeProcessor.updateAuthority("", roleId, privilege.getId(), authorityDetails.toArray(new AuthorityDetail[0]), UpdatePrivilegeClearOption.NONE, true);
            }
            for (Map.Entry<String, List<PrivilegeBean>> exPrivilegeEntry : exPrivilegeMap.entrySet()) {
                for (PrivilegeBean privilege : exPrivilegeEntry.getValue()) {
                    List<AuthorityDetail> authorityDetails = ControllerFactory.getAuthorityDetailsFromPrivilege(privilege);
                    roleTypePrivilegeProcessor.updateExternalAuthority("", roleId, privilege.getId(), authorityDetails.toArray(new AuthorityDetail[0]), exPrivilegeEntry.getKey(), UpdatePrivilegeClearOption.NONE, true);
                }
            }
            // A name is added only after all writes for that carrier succeed. An exception stops
            // the loop and leaves earlier targets already rewritten.
            carrierNames.add(carrier);
        }
    }

    /**
     * Groups records by entity id, turning each record into one detail of (authority type,
     * authority value) as integers. Example: (e1,1,2), (e1,2,1), (e2,1,3) give e1 with
     * [(1,2),(2,1)] and e2 with [(1,3)]. Beans come out in HashMap order, and an empty record list
     * gives an empty list.
     */
    private List<PrivilegeBean> authorityRecords2PrivilegeBeans(List<AuthorityRecord> authorityRecords) {
        List<PrivilegeBean> privilegeBeans = new ArrayList<>();
        Map<String, List<PrivilegeDetailBean>> details = new HashMap<>();
        for (AuthorityRecord authorityRecord : authorityRecords) {
            String authorityEntityId = authorityRecord.getAuthorityEntityId();
            List<PrivilegeDetailBean> privilegeDetailBeans = details.get(authorityEntityId);
            // On the first record for an entity a new list is made. The put below stores it, and
            // later puts write the same list back.
            if (privilegeDetailBeans == null) {
                privilegeDetailBeans = new ArrayList<>();
            }
            PrivilegeDetailBean privilegeDetailBean = new PrivilegeDetailBean(authorityRecord.getAuthorityType().toInteger(), authorityRecord.getAuthority().toInteger());
            privilegeDetailBeans.add(privilegeDetailBean);
            details.put(authorityEntityId, privilegeDetailBeans);
        }
        for (Map.Entry<String, List<PrivilegeDetailBean>> entry : details.entrySet()) {
            PrivilegeBean privilegeBean = new PrivilegeBean();
            privilegeBean.setId(entry.getKey());
            privilegeBean.setValues(entry.getValue().toArray(new PrivilegeDetailBean[0]));
            privilegeBeans.add(privilegeBean);
        }
        return privilegeBeans;
    }

    /**
     * Builds a new bean with the first bean's id. Its detail types are those of both beans, each
     * raised to the larger value where both have the same type. When the first bean
     * has no details, the second bean's array is used as is.
     */
    private PrivilegeBean mergePrivilegeDetails(PrivilegeBean privilegeBean1, PrivilegeBean privilegeBean2) {
        PrivilegeBean mergedPrivilegeBean = new PrivilegeBean();
        mergedPrivilegeBean.setId(privilegeBean1.getId());
        PrivilegeDetailBean[] detailBeans1 = privilegeBean1.getValues();
        PrivilegeDetailBean[] detailBeans2 = privilegeBean2.getValues();
        if (ArrayUtils.isEmpty(detailBeans1)) {
            mergedPrivilegeBean.setValues(detailBeans2);
        } else {
            List<PrivilegeDetailBean> detailBeans = new ArrayList<>();
            // Each detail of the first bean is kept, raised to the second bean's value when the
            // second has the same type.
            for (PrivilegeDetailBean privilegeDetailBean : detailBeans1) {
                PrivilegeDetailBean bean = mergePrivilegeDetail(detailBeans2, privilegeDetailBean);
                detailBeans.add(bean);
            }
            for (PrivilegeDetailBean privilegeDetailBean : detailBeans2) {
                // The helper returns its argument unchanged only when the first bean has no detail
                // of that type, so this reference check appends just the second bean's unmatched
                // types. Example: [(1,2),(2,1)] merged with [(1,3),(3,4)] gives
                // [(1,3),(2,1),(3,4)].
                if (mergePrivilegeDetail(detailBeans1, privilegeDetailBean) == privilegeDetailBean) {
                    detailBeans.add(privilegeDetailBean);
                }
            }
            mergedPrivilegeBean.setValues(detailBeans.toArray(new PrivilegeDetailBean[0]));
        }
        return mergedPrivilegeBean;
    }

    /**
     * Scans the array for the first detail of the same type and returns a new detail holding the
     * larger of the two values. If no type matches, it returns the same instance it was given,
     * which mergePrivilegeDetails tests by reference. Later duplicates of that type in the array
     * are ignored.
     */
    private PrivilegeDetailBean mergePrivilegeDetail(PrivilegeDetailBean[] detailBeans, PrivilegeDetailBean privilegeDetailBean) {
        for (PrivilegeDetailBean privilegeDetailBean1 : detailBeans) {
            if (privilegeDetailBean1.getPrivilegeType() == privilegeDetailBean.getPrivilegeType()) {
                PrivilegeDetailBean privilegeDetailBeanNew = new PrivilegeDetailBean();
                privilegeDetailBeanNew.setPrivilegeType(privilegeDetailBean1.getPrivilegeType());
                privilegeDetailBeanNew.setPrivilegeValue(Math.max(privilegeDetailBean1.getPrivilegeValue(), privilegeDetailBean.getPrivilegeValue()));
                return privilegeDetailBeanNew;
            }
        }
        return privilegeDetailBean;
    }
}
