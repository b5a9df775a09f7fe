/*
 * Reads, writes, clears and lists privileges whose carrier is a department-post pair, for both
 * internal authorities and external privilege types looked up by name. Carrier ids are parsed into
 * a DepRole holding a department id and post id, then resolved to the stored role to get its role
 * id and its fullPath of ancestor departments. Updates first clear the same authority types on
 * roles reached through the login user's grade subquery, then write each detail and record an
 * audit entry when the value changed. Record lookups walk from the role up through its parent
 * department roles to a fixed root role id, keeping the first record seen per entity and authority
 * type.
 */
package com.fr.decision.webservice.impl.privilege;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.webservice.bean.PageBean;
import com.fr.decision.webservice.bean.authority.CarrierBean;
import com.fr.decision.webservice.bean.authority.PrivilegeBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.impl.privilege.external.ExternalPrivilegeType;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DepartmentPostPrivilegeProcessor extends RoleTypePrivilegeProcessor {

    /**
     * Identifier returned by processorType for this carrier kind.
     */
    public static final String TYPE = "depost";

    /**
     * Shared instance; the processor keeps no per-call state in fields, so one object can serve
     * every call.
     */
    public static final DepartmentPostPrivilegeProcessor KEY = new DepartmentPostPrivilegeProcessor();

    @Override
    public String processorType() {
        return TYPE;
    }

    @Override
    public RoleType roleType() {
        return RoleType.DEP;
    }

    @Override
    public QueryCondition createQueryCondition(List<String> carrierIdList) {
        // Carrier ids are copied into a HashSet so a repeated id appears once in the
        // in-restriction.
        return QueryFactory.create().addRestriction(RestrictionFactory.in("id", new HashSet<>(carrierIdList)));
    }

    @Override
    public List<PrivilegeBean> getAuthorityEntity(String carrierId, Integer[] expandTypeArray, QueryCondition queryCondition) throws Exception {
        // A null condition is replaced by an empty query so the expand-type restriction has
        // something to attach to.
        if (queryCondition == null) {
            queryCondition = QueryFactory.create();
        }
        // When expandTypeArray is null, no lookup is made and an empty list comes back.
        if (expandTypeArray != null) {
            List<Restriction> restrictionList = new ArrayList<>();
            for (Integer expandType : expandTypeArray) {
                restrictionList.add(RestrictionFactory.eq("expandType", expandType));
            }
            // Expand types are ORed together, e.g. {1, 2} becomes expandType = 1 OR expandType =
            // 2, added on top of any caller restrictions.
            queryCondition = queryCondition.addRestriction(RestrictionFactory.or(restrictionList));
            DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
            List<Authority> authorities =
                AuthorityContext.getInstance().getAuthorityController().findByDepartmentAndPost(depRole.getDepartmentId(), depRole.getPostId(), queryCondition);
            // A null result from the controller also yields the empty list below.
            if (authorities != null) {
                return createPrivilegeListFromAuthorities(authorities.toArray(new Authority[0]));
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void updateAuthority(String loginUserId, String carrierId, String entityId, AuthorityDetail[] authorityDetailList,
        UpdatePrivilegeClearOption clearOption, boolean isRecordUft8) throws Exception {

        // An unknown department-post id resolves to null and the update is silently skipped.
        DepRole depRole = getDepRoleByDepartmentPostId(carrierId);
        if (depRole == null) {
            return;
        }

        // Existing details are read before clearing and writing, so detailChanged compares against
        // the prior values; reading them afterwards would see the new values and suppress the
        // audit entries.
        List<AuthorityDetail> authorityDetails = getAuthorityDetailByDepRole(depRole, entityId);

        // Passing null as the external type sends the clearing through the internal authority
        // controller.
        cleanChildrenAuthority(loginUserId, depRole.getId(), RoleType.DEP, entityId, authorityDetailList, null);

        // Each detail is written on its own, with the child-node and child-department clearing
        // flags taken from clearOption; when isRecordUft8 is true no audit entry is recorded.
        for (AuthorityDetail authorityDetail : authorityDetailList) {
            AuthorityContext.getInstance().getAuthorityController().setDepAuthorityValue(
                depRole.getDepartmentId(), depRole.getPostId(), authorityDetail.getAuthorityValue(),
                entityId, authorityDetail.getAuthorityType(), clearOption.isClearChildNodeAuth(), clearOption.isClearChildDepAuth());

            // 生成审计日志
            if (!isRecordUft8 && detailChanged(authorityDetail, authorityDetails)) {
                // 这里记录一条审计日志, 操作了哪个部门哪个岗位的那个权限值
                recordInternalAuthoritySetting(carrierId, entityId, authorityDetail);
            }
        }

    }

    @Override
    public List<PrivilegeBean> getExternalAuthorityEntity(String carrierId, String externalPrivilegeType, QueryCondition queryCondition) throws Exception {

        // The type name is mapped to its ExternalPrivilegeType before use.
        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType);
        // Unlike the update methods, this read parses the carrier id without checking that the
        // stored role exists.
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);

        BaseAuthority[] authorities = type.findByDepartmentPost(depRole, queryCondition);

        return createPrivilegeListFromAuthorities(authorities);
    }

    @Override
    public void updateExternalAuthority(String loginUserId, String carrierId, String entityId, AuthorityDetail[] authorityDetails, String externalPrivilegeType,
        UpdatePrivilegeClearOption clearOption, boolean isRecordUft8) throws Exception {

        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType);
        DepRole depRole = getDepRoleByDepartmentPostId(carrierId);
        if (depRole == null) {
            return;
        }

        // Stays empty when the external type holds no authority for this entity, so the comparison
        // below runs against an empty list.
        List<AuthorityDetail> existingAuthorityDetailList = new ArrayList<>();
        // Restricting on id = entityId narrows the result to this entity; only the first match is
        // used.
        BaseAuthority[] baseAuthorities = type.findByDepartmentPost(depRole, QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
        if (ArrayUtils.isNotEmpty(baseAuthorities)) {
            existingAuthorityDetailList = baseAuthorities[0].getAuthorityDetailList();
        }

        // Passing the type makes the clearing go through the external type rather than the
        // internal controller.
        cleanChildrenAuthority(loginUserId, depRole.getId(), RoleType.DEP, entityId, authorityDetails, type);

        for (AuthorityDetail authorityDetail : authorityDetails) {

            type.updateByDepartmentPost(depRole, entityId, authorityDetail, clearOption);

            // 生成审计日志
            if (!isRecordUft8 && detailChanged(authorityDetail, existingAuthorityDetailList)) {
                // 这里记录一条审计日志, 操作了哪个部门哪个岗位的那个权限值
                recordExternalAuthoritySetting(carrierId, externalPrivilegeType, entityId, authorityDetail);
            }
        }

    }

    @Override
    public List<PrivilegeBean> getRolePrivilegesByEntity(String entityId, Set<String> carrierIdSet) throws Exception {
        // Null as the class asks for internal authorities; the external variant below passes the
        // type's externalClass instead.
        return getDepRolePrivileges(entityId, carrierIdSet, null);
    }

    @Override
    public List<PrivilegeBean> getRolePrivilegesByExternalEntity(String entityId, String externalPrivilegeType, Set<String> carrierIdSet) throws Exception {
        return getDepRolePrivileges(entityId, carrierIdSet,
            RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType).externalClass());
    }

    @Override
    public PageBean<CarrierBean> getCarriersByEntity(String entityId, QueryCondition queryCondition, String search, int pageNum, int pageSize) throws Exception {
        // Always returns an empty page for this carrier kind.
        return new PageBean<>();
    }

    @Override
    public PageBean<CarrierBean> getCarriersByExternalEntity(String entityId, String externalPrivilegeType, QueryCondition queryCondition, String search, int pageNum,
        int pageSize) throws Exception {
        // Always returns an empty page for this carrier kind.
        return new PageBean<>();
    }

    /**
     * Builds the department-post tree for one entity: roles holding authority, plus every ancestor
     * department node, plus the root, with unauthorised nodes shown as reject.
     */
    public List<CarrierBean> getDepartmentPostTreesByEntity(String entityId, String externalPrivilegeType, QueryCondition queryCondition) throws Exception {
        if (queryCondition == null) {
            // Same empty-query default as in getAuthorityEntity.
            queryCondition = QueryFactory.create();
        }

        // When the name maps to an internal type the plain findByAuthority is used, otherwise the
        // external type's class is passed; the resulting map is keyed by role id, and
        // Collectors.toMap throws if two roles share an id.
        DepartmentController departmentController = AuthorityContext.getInstance().getDepartmentController();
        // 所有设置过权限的部门（岗位） 此处内部权限和外部权限查出来的部门不一样
        Map<String, DepRole> depRoleMap = (RoleTypePrivilegeProcessFactory.getInternalType(externalPrivilegeType) != null ?
            departmentController.findByAuthority(entityId, queryCondition).stream() :
            departmentController.findByAuthority(entityId,
                RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType).externalClass(), queryCondition).stream())
            .collect(Collectors.toMap(BaseDataRecord::getId, role -> role));

        // 非最底层的部门id, 这里面可能包括部门没有设置过权限, 没有设置过的用全部拒绝来将其显示出来
        Set<String> fullPathIdSet = new HashSet<>();
        // Each fullPath is split on "-_-", e.g. "d1-_-d2" adds d1 and d2, so the set gathers every
        // ancestor department of every found role.
        for (DepRole depRole : depRoleMap.values()) {
            if (StringUtils.isNotEmpty(depRole.getFullPath())) {
                fullPathIdSet.addAll(Arrays.asList(depRole.getFullPath().split("-_-")));
            }
        }
        // 移除已查出的部门节点上的部门id
        fullPathIdSet.removeAll(depRoleMap.values().stream()
            .filter(role -> StringUtils.isEmpty(role.getPostId())).map(DepRole::getDepartmentId)
            .collect(Collectors.toList()));

        // 查出这些上级部门对应的部门节点角色对象
        List<DepRole> depRoleList = departmentController.findDepRoleIn(
            "departmentId", fullPathIdSet, QueryFactory.create().addRestriction(RestrictionFactory.eq("postId", "")));

        // 补上最上层的根节点
        if (!depRoleMap.containsKey("decision-dep-role-root") && !depRoleMap.isEmpty()) {
            // The synthetic root role is added only when at least one role was found and the root
            // is not already among them, so an empty result stays empty.
            depRoleList.add(new DepRole().id("decision-dep-role-root").postId("").departmentId(""));
        }

        // 其中设置过权限的部门节点
        Set<String> hasAuthoritysDepRoleIdSet = new HashSet<>();
        // Skips the query when there are no ancestor nodes to check.
        if (!depRoleList.isEmpty()) {
            // Ids of ancestor nodes that also satisfy the caller's condition, i.e. those carrying
            // their own authority for the entity.
            hasAuthoritysDepRoleIdSet = departmentController.findDepRoleIn("id",
                depRoleList.stream().map(BaseDataRecord::getId).collect(Collectors.toSet()), queryCondition)
                .stream().map(BaseDataRecord::getId).collect(Collectors.toSet());
        }

        // 没有设置过权限的部门节点, 为 denyAll
        for (DepRole depRole : depRoleList) {
            // Ancestors without their own authority get a single authorize-type REJECT detail so
            // they still appear in the tree as deny-all.
            if (!hasAuthoritysDepRoleIdSet.contains(depRole.getId())) {
                depRole.setAuthorityDetailList(Arrays.asList(
                    new AuthorityDetail().authorityType(AuthorizeAuthorityType.TYPE).authorityValue(AuthorityValue.REJECT)));
            }
        }

        // Ancestor department ids already present as department nodes in the map were removed
        // earlier, so the union joins the two groups without fetching those nodes twice.
        return createCarrierListsFromDepRoles(CollectionUtils.union(depRoleMap.values(), depRoleList));
    }

    @Override
    public List<AuthorityRecord> getAuthorityRecord(String carrierId, Integer[] expandTypeArray) throws Exception {
        // Ordered from the carrier's own role up to the root, which decides which record wins in
        // saveValidRecord.
        List<String> allDepRoleIdList = getAllParentDepRoleIds(carrierId);

        // Tracks, per entity id, the authority types already taken; because the walk starts at the
        // carrier, the nearest role's record wins, e.g. if a post and its parent department both
        // hold type T on entity E, only the post's record is kept.
        Map<String, Set<AuthorityType>> authorityRecordEntityIdAndTypeSetMap = new HashMap<>();
        List<AuthorityRecord> result = new ArrayList<>();

        // 获取本岗位以及全部上级的authorityRecord
        for (String depRoleId : allDepRoleIdList) {
            saveValidRecord(AuthorityContext.getInstance().getAuthorityController().findAuthorityRecordByRoleId(
                depRoleId, RoleType.DEP, expandTypeArray), result, authorityRecordEntityIdAndTypeSetMap);
        }

        return result;
    }

    @Override
    public List<AuthorityRecord> getExternalAuthorityRecord(String carrierId, String externalPrivilegeType) throws Exception {

        ExternalPrivilegeType type = RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType);
        List<AuthorityRecord> result = new ArrayList<>();

        // An unknown external type name gives an empty list instead of a lookup.
        if (type != null) {

            List<String> allDepRoleIdList = getAllParentDepRoleIds(carrierId);
            Map<String, Set<AuthorityType>> authorityRecordEntityIdAndTypeSetMap = new HashMap<>();

            // 获取本岗位以及全部上级的authorityRecord
            for (String depRoleId : allDepRoleIdList) {
                saveValidRecord(type.findAuthorityRecordByRoleId(depRoleId, RoleType.DEP), result, authorityRecordEntityIdAndTypeSetMap);
            }

        }

        return result;
    }

    @Override
    public void clearAuthority(String carrierId, Integer[] expandTypeArray) throws Exception {
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
        // Each expand type is cleared with its own controller call.
        for (int expandType : expandTypeArray) {
            AuthorityContext.getInstance().getAuthorityController().clearDepAuthorityOfExpandType(depRole.getDepartmentId(), depRole.getPostId(), expandType);
        }
    }

    @Override
    public String getCarrierNameByCarrierId(String carrierId) throws Exception {
        return ControllerFactory.getDepartmentPostNameById(carrierId);
    }

    @Override
    public void clearExternalAuthority(String carrierId, String externalPrivilegeType) throws Exception {
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
        // Clears every external authority of this department-post through the named type.
        RoleTypePrivilegeProcessFactory.getExternalType(externalPrivilegeType).clearByDepartmentPost(
            depRole.getDepartmentId(), depRole.getPostId());
    }

    @Override
    void cleanChildrenAuthority(String loginUserId, String departmentPostId, RoleType roleType, String entityId, AuthorityDetail[] authorityDetailList,
        ExternalPrivilegeType externalPrivilegeType) throws Exception {

        // Without a login user no child clearing happens at all.
        if (StringUtils.isEmpty(loginUserId)) {
            return;
        }

        // Only the authority types being written are cleared; other types on the same entity are
        // kept.
        Set<AuthorityType> authorityTypeSet = new HashSet<>();
        for (AuthorityDetail authorityDetail : authorityDetailList) {
            authorityTypeSet.add(authorityDetail.getAuthorityType());
        }

        // The subquery selects the roles under the login user's management for this role; when it
        // is null, only the role itself is targeted.
        SubQuery subQuery = AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class)
            .createAllManagerChildrenSubQuery(loginUserId, departmentPostId);

        Restriction priorRestriction;
        if (subQuery == null) {
            priorRestriction = RestrictionFactory.eq("roleId", departmentPostId);
        } else {
            priorRestriction = RestrictionFactory.inQuery("roleId", subQuery);
        }

        // A non-null role restriction from the external type replaces the one built above.
        if (externalPrivilegeType != null) {
            Restriction extraRestriction = externalPrivilegeType.getRoleRestriction(loginUserId, departmentPostId);
            if (extraRestriction != null) {
                priorRestriction = extraRestriction;
            }
            externalPrivilegeType.clearByRoleRestriction(priorRestriction, loginUserId, roleType, entityId, authorityTypeSet);
        } else {
            AuthorityContext.getInstance().getAuthorityController().clearAuthorityWithRoleRestriction(
                priorRestriction, loginUserId, roleType, entityId, authorityTypeSet);
        }
    }

    /**
     * Returns the carrier's role id, then the role ids of the departments in its fullPath taken
     * from the last entry to the first, then the root role id; e.g. fullPath "a-_-b" gives
     * [current, role(b), role(a), root].
     */
    private List<String> getAllParentDepRoleIds(String carrierId) throws Exception {
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
        DepRole currentRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(depRole.getDepartmentId(), depRole.getPostId());

        List<String> allDepRoleIdList = new LinkedList <>();
        // An unknown carrier yields an empty list, so callers find no records.
        if (currentRole != null) {
            allDepRoleIdList.add(currentRole.getId());
            String fullPath = currentRole.getFullPath();
            if (StringUtils.isNotEmpty(fullPath)) {
                String[] departmentIdArray = fullPath.split("-_-");
                for (int i = departmentIdArray.length - 1; i >= 0; --i) {
                    // An empty post id selects the department's own node role; departments without
                    // one are skipped.
                    DepRole parentRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(departmentIdArray[i], "");
                    if (parentRole != null) {
                        allDepRoleIdList.add(parentRole.getId());
                    }
                }
            }
            // The root is appended only when the role has a department id, so the root role itself
            // is not listed twice.
            if (StringUtils.isNotEmpty(currentRole.getDepartmentId())) {
                allDepRoleIdList.add("decision-dep-role-root");
            }
        }
        return allDepRoleIdList;
    }

    /**
     * Appends records to result, skipping any whose entity id and authority type pair was already
     * taken by an earlier role in the walk.
     */
    private void saveValidRecord(List<AuthorityRecord> findResult, List<AuthorityRecord> result, Map<String, Set<AuthorityType>> authorityRecordEntityIdAndTypeSetMap) {
        for (AuthorityRecord authorityRecord : findResult) {
            String entityId = authorityRecord.getAuthorityEntityId();
            AuthorityType authorityType = authorityRecord.getAuthorityType();
            Set<AuthorityType> authorityTypeSet = authorityRecordEntityIdAndTypeSetMap.get(entityId);
            if (authorityTypeSet == null) {
                Set<AuthorityType> set = new HashSet<>();
                set.add(authorityType);
                authorityRecordEntityIdAndTypeSetMap.put(entityId, set);
                result.add(authorityRecord);
            } else if (!authorityTypeSet.contains(authorityType)) {
                authorityTypeSet.add(authorityType);
                authorityRecordEntityIdAndTypeSetMap.put(entityId, authorityTypeSet);
                result.add(authorityRecord);
            }
        }
    }

    /**
     * Turns roles into privilege beans, using "decision-dep-root" for an empty department id and
     * the unique post id when a post is set.
     */
    private List<PrivilegeBean> createPrivilegeListFromDepartments(List<DepRole> departmentList) {
        List<PrivilegeBean> privilegeBeanList = new ArrayList<>();
        for (DepRole department : departmentList) {
            PrivilegeBean bean = ControllerFactory.transferAuthorityDetails2PrivilegeBean(department.getAuthorityDetailList());
            String id = department.getDepartmentId();
            if (StringUtils.isEmpty(department.getDepartmentId())) {
                id = "decision-dep-root";
            }
            if (StringUtils.isNotEmpty(department.getPostId())) {
                id = WebServiceUtils.createUniquePostId(id, department.getPostId());
            }
            bean.setId(id);
            privilegeBeanList.add(bean);
        }
        return privilegeBeanList;
    }

    /**
     * Carriers that do not resolve to a stored role are dropped before querying.
     */
    private List<PrivilegeBean> getDepRolePrivileges(String entityId, Set<String> carrierIdSet, Class externalPrivilegeClass) throws Exception {

        Set<String> depRoleIdSet = new HashSet<>();
        for (String carrierId : carrierIdSet) {
            DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
            DepRole currentRole = AuthorityContext.getInstance().getDepartmentController().getDepRole(depRole.getDepartmentId(), depRole.getPostId());
            if (currentRole != null) {
                depRoleIdSet.add(currentRole.getId());
            }
        }

        // Only roles in the resolved id set that hold authority on the entity are returned.
        List<DepRole> depRoleList = AuthorityContext.getInstance()
            .getDepartmentController().findByAuthority(entityId, externalPrivilegeClass,
            QueryFactory.create().addRestriction(RestrictionFactory.in("id", depRoleIdSet)));
        return createPrivilegeListFromDepartments(depRoleList);
    }

    /**
     * Parses the carrier id and fetches the stored role; returns null when none exists.
     */
    private DepRole getDepRoleByDepartmentPostId(String carrierId) throws Exception {
        DepRole depRole = WebServiceUtils.parseUniqueDepartmentPostId(carrierId);
        return AuthorityContext.getInstance().getDepartmentController().getDepRole(depRole.getDepartmentId(), depRole.getPostId());
    }

    /**
     * Returns the stored details of this role on one entity, or an empty list when it has none.
     */
    private List<AuthorityDetail> getAuthorityDetailByDepRole(DepRole depRole, String entityId) throws Exception {
        List<Authority> authorityList = AuthorityContext.getInstance()
            .getAuthorityController().findByDepartmentAndPost(depRole.getDepartmentId(), depRole.getPostId(), QueryFactory.create().addRestriction(RestrictionFactory.eq("id", entityId)));
        List<AuthorityDetail> authorityDetails = new ArrayList<>();

        if (!authorityList.isEmpty()) {
            // Only the first authority is used, as the id restriction targets a single entity.
            authorityDetails = authorityList.get(0).getAuthorityDetailList();
        }

        return authorityDetails;
    }

    /**
     * Turns roles into tree nodes, with department names and post names loaded in two bulk queries
     * instead of one lookup per role.
     */
    private List<CarrierBean> createCarrierListsFromDepRoles(Collection<DepRole> depRoleList) throws Exception {

        // Departments keyed by id; roles with an empty department id simply find no match.
        Map<String, Department> departmentMap = AuthorityContext.getInstance().getDepartmentController().findIn(
            "id", depRoleList.stream().map(DepRole::getDepartmentId).collect(Collectors.toSet()), QueryFactory.create()).stream()
            .collect(Collectors.toMap(BaseDataRecord::getId, department -> department));

        // Post ids mapped to post names, only for roles that have a post.
        Map<String, String> userPostMap = AuthorityContext.getInstance().getPostController().findIn(
            "id", depRoleList.stream().filter(role -> StringUtils.isNotEmpty(role.getPostId()))
                .map(DepRole::getPostId).collect(Collectors.toSet()), QueryFactory.create()).stream()
            .collect(Collectors.toMap(BaseDataRecord::getId, Post::getName));

        List<CarrierBean> carrierBeans = new ArrayList<>();
        for (DepRole depRole : depRoleList) {

            PrivilegeBean privilegeBean = ControllerFactory.transferAuthorityDetails2PrivilegeBean(depRole.getAuthorityDetailList());
            DepartmentPostBean departmentPostBean = new DepartmentPostBean();

            // Three node kinds: the root role, a department node with no post, and a post hanging
            // under its department.
            if ("decision-dep-role-root".equals(depRole.getId())) {
                departmentPostBean.setId("decision-dep-root");
                departmentPostBean.setIsParent(true);
                departmentPostBean.setText("decision-dep-root");
            } else if (StringUtils.isEmpty(depRole.getPostId())) {
                departmentPostBean.setId(depRole.getDepartmentId());
                // A missing department falls back to an empty name, and since that placeholder has
                // no parent id, its parent becomes the root.
                Department dep = departmentMap.getOrDefault(depRole.getDepartmentId(),
                    new Department().name(""));
                departmentPostBean.setText(dep.getName());
                departmentPostBean.setpId(StringUtils.isEmpty(dep.getParentId()) ? "decision-dep-root" : dep.getParentId());
                departmentPostBean.setIsParent(true);
            } else {
                // Post nodes use the combined department-post id so they stay distinct when the
                // same post sits in several departments.
                departmentPostBean.setId(WebServiceUtils.createUniquePostId(depRole.getDepartmentId(), depRole.getPostId()));
                departmentPostBean.setText(userPostMap.getOrDefault(depRole.getPostId(), ""));
                departmentPostBean.setpId(depRole.getDepartmentId());
            }
            // The node carries the raw detail list next to the summarised PrivilegeBean built
            // above.
            departmentPostBean.setPrivilegeDetailBeanList(ControllerFactory.transferAuthorityDetails2PrivilegeDetails(depRole.getAuthorityDetailList()));

            carrierBeans.add(new CarrierBean(departmentPostBean, privilegeBean));
        }
        return carrierBeans;
    }

}
