/*
 * Moves soft-deleted users, departments, posts, custom roles and department roles out of their own
 * tables into one soft-data table, and cleans up those records together with the authority rows
 * that reference them. Each transfer removes the live entity through the DAO that daoMap holds for
 * its type, then adds a SoftData record keyed by the deleted id and a type-specific name.
 * Department roles encode their department and optional post in deletedName, joined by
 * DEP_ROLE_SPLIT_SYMBOL. The removal paths match on that encoding to cascade from a department or
 * post to its department roles.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.SoftData;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.SoftDataEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 描述： 软删除相关实现类
 */
public class SoftDataControllerImpl extends AbstractController<SoftData> implements SoftDataController{

    /**
     * Static and shared by every instance; each constructor call overwrites all five entries with
     * its own session's DAOs. A type with no entry is treated as unsupported by the transfer,
     * remove and findByType methods.
     */
    private static Map<SoftRoleType, BaseDAO> daoMap = new LinkedHashMap<SoftRoleType, BaseDAO>();

    //角色部门属性分隔符
    public final static String DEP_ROLE_SPLIT_SYMBOL = "^~^";

    public SoftDataControllerImpl(ControllerSession session){
        super(session);
        daoMap.put(SoftRoleType.USER, getSession().getUserDAO());
        daoMap.put(SoftRoleType.POST, getSession().getPostDAO());
        daoMap.put(SoftRoleType.DEP, getSession().getDepartmentDAO());
        daoMap.put(SoftRoleType.CUSTOM, getSession().getCustomRoleDAO());
        daoMap.put(SoftRoleType.DEP_ROLE, getSession().getDepRoleDAO());
    }

    @Override
    public void addFromUser(User user) throws Exception {
        if(user == null){
            throw new IllegalArgumentException("User could not be null");
        }
        // Gets a fresh UUID as its own id; the user's id becomes deletedId and the user name
        // becomes deletedName.
        add(new SoftData().id(UUIDUtil.generate()).deletedId(user.getId()).deletedName(user.getUserName()).type(SoftRoleType.USER));
    }

    @Override
    public void addFromDepartment(Department department) throws Exception {
        if(department == null){
            throw new IllegalArgumentException("Department could not be null");
        }
        add(new SoftData().id(UUIDUtil.generate()).deletedId(department.getId()).deletedName(department.getName()).type(SoftRoleType.DEP));
    }

    @Override
    public void addFromPost(Post post) throws Exception {
        if(post == null){
            throw new IllegalArgumentException("Post could not be null");
        }
        add(new SoftData().id(UUIDUtil.generate()).deletedId(post.getId()).deletedName(post.getName()).type(SoftRoleType.POST));
    }

    /**
     * 纯部门角色 存储deletedName = departmentId
     * 部门岗位角色 存储deletedName = departmentId^~^postId
     *
     * @param depRole
     * @throws Exception
     */
    @Override
    public void addFromDepRole(DepRole depRole) throws Exception {
        if(depRole == null || depRole.getDepartmentId() == null){
            throw new IllegalArgumentException("DepRole could not be null");
        }
        // For example, department "d1" with post "p7" stores "d1^~^p7", and "d1" alone when the
        // post id is empty; the removal methods rely on this exact shape.
        String deletedName = StringUtils.isEmpty(depRole.getPostId()) ? depRole.getDepartmentId() :
                depRole.getDepartmentId() + DEP_ROLE_SPLIT_SYMBOL + depRole.getPostId();
        add(new SoftData().id(UUIDUtil.generate()).deletedId(depRole.getId()).deletedName(deletedName).type(SoftRoleType.DEP_ROLE));
    }

    @Override
    public void add(String id, String name, SoftRoleType type) throws Exception {
        // Writes straight to the DAO, so unlike add(SoftData) it always generates a new id.
        getSession().getSoftDataDao().add(new SoftDataEntity().id(UUIDUtil.generate()).deletedId(id).deletedName(name).type(type));
    }

    @Override
    public void delete(Set<String> names, SoftRoleType type) throws Exception {
        if(names == null){
            throw new IllegalArgumentException("TargetName could not be null");
        }
        // Matches names against deletedName, not deletedId; the null check is needed because the
        // callee calls isEmpty on the set.
        removeWithoutAuthorityByName(names, type);
    }

    @Override
    public void transferToSoftData(List<SoftData> softData) throws Exception {
        Map<SoftRoleType, List<SoftData>> map = new LinkedHashMap<SoftRoleType, List<SoftData>>();
        // Groups records by type, keeping first-seen type order, so each type's originals are
        // removed through that type's DAO.
        softData.forEach(datum -> CollectionUtil.addToListMap(datum.getType(), datum, map));
        for (SoftRoleType type: map.keySet()){
            List<SoftData> dataList = map.get(type);
            // Deleted ids are deduplicated and cut into chunks of 500 for the IN restriction; 1200
            // ids give three removals of 500, 500 and 200.
            List<Set<String>> ids = CollectionUtil.splitSet(dataList.stream().map(SoftData::getDeletedId).collect(Collectors.toSet()), 500);
            for (Set<String> id: ids){
                daoMap.get(type).remove(QueryFactory.create().addRestriction(RestrictionFactory.in("id", Sets.newHashSet(id))));
            }
            // Soft records are added only after every original of this type has been removed.
            for (SoftData datum: dataList){
                add(datum);
            }
        }
    }

    @Override
    public void transferOneToSoftData(SoftData datum) throws Exception {
        transferOneToSoftData(datum.getDeletedId(), datum.getDeletedName(), datum.getType());
    }

    @Override
    public void transferOneToSoftData(String id, String name, SoftRoleType type) throws Exception {
        if(!daoMap.containsKey(type) || id == null){
            return;
        }
        // The live entity is removed before the soft record is written; an unknown type or null id
        // skips both steps.
        daoMap.get(type).remove(id);
        add(id, name, type);
    }

    @Override
    public void transferAllToSoftData() throws Exception {
        List<SoftData> dataList = new LinkedList<SoftData>();
        // Selects rows created and last touched by sync operations and now disabled; the same
        // condition is reused for users, custom roles, departments and posts.
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.and(
                RestrictionFactory.eq("creationType", SyncOperationType.KEY), RestrictionFactory.eq("lastOperationType",
                        SyncOperationType.KEY), RestrictionFactory.eq("enable", false))
        );
        getSession().getUserDAO().find(condition).forEach(e -> dataList.add(new SoftData(e.getId(), e.getUserName(), SoftRoleType.USER)));
        getSession().getCustomRoleDAO().find(condition).forEach(e -> dataList.add(new SoftData(e.getId(), e.getName(), SoftRoleType.CUSTOM)));
        List<DepartmentEntity> depList = getSession().getDepartmentDAO().find(condition);
        for (DepartmentEntity departmentEntity : depList) {
            // Departments are stored under their full path with "/" replaced by "-", so a
            // department C under B under A becomes "A-B-C"; any "/" inside a name also becomes
            // "-".
            dataList.add(new SoftData(
                    departmentEntity.getId(), getDepartmentFullPath(departmentEntity.getId()).replaceAll("/", "-"),
                    SoftRoleType.DEP));
        }
        List<PostEntity> posts = getSession().getPostDAO().find(condition);
        posts.forEach(e -> dataList.add(new SoftData(e.getId(), e.getName(), SoftRoleType.POST)));

        // Department roles are collected only for the departments selected above, using the same
        // deletedName encoding as addFromDepRole.
        List<DepRoleEntity> depRoleList = getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(
                        RestrictionFactory.in("departmentId", depList.stream().map(DepartmentEntity::getId).collect(Collectors.toSet()))));
        for (DepRoleEntity depRole : depRoleList) {
            if (StringUtils.isEmpty(depRole.getPostId())) {
                dataList.add(new SoftData(depRole.getId(), depRole.getDepartmentId(), SoftRoleType.DEP_ROLE));
            } else if (posts.stream().anyMatch(t -> t.getId().equals(depRole.getPostId()))) {
                dataList.add(new SoftData(depRole.getId(), depRole.getDepartmentId() + SoftDataControllerImpl.DEP_ROLE_SPLIT_SYMBOL + depRole.getPostId(), SoftRoleType.DEP_ROLE));
            }
        }

        // Each record goes through transferOneToSoftData, so every original is removed and its
        // soft record is added one at a time.
        for (SoftData softData: dataList){
            transferOneToSoftData(softData);
            FineLoggerFactory.getLogger().info("Transfer soft deleted data: ", softData);
        }
    }

    @Override
    public void removeWithoutAuthorityById(String deletedId, SoftRoleType type) throws Exception {
        if(deletedId == null || !daoMap.containsKey(type)){
            return;
        }
        // Removes only the soft record with this deletedId and type; authority rows are not
        // touched here, unlike remove(QueryCondition).
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.eq("deletedId", deletedId),RestrictionFactory.eq("type", type)));
        getSession().getSoftDataDao().remove(condition);

        // For department "d1" this also drops department-role records named "d1" or starting with
        // "d1^~^", such as "d1^~^p7".
        if (type == SoftRoleType.DEP) {
            // 同步删除部门相关的角色
            getSession().getSoftDataDao().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.eq("type", SoftRoleType.DEP_ROLE),
                    RestrictionFactory.or(RestrictionFactory.eq("deletedName", deletedId), RestrictionFactory.startWith("deletedName", deletedId + DEP_ROLE_SPLIT_SYMBOL)))));
        }
    }

    @Override
    public void removeWithoutAuthorityByName(Set<String> names, SoftRoleType type) throws Exception {
        // names must not be null; an empty set or an unsupported type returns without touching the
        // table.
        if(names.isEmpty() || !daoMap.containsKey(type)){
            return;
        }
        //拆分500个
        List<Set<String>> partitions = CollectionUtil.splitSet(names, 500);
        for (Set<String> partition: partitions){
            QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.in("deletedName", partition),RestrictionFactory.eq("type", type)));
            getSession().getSoftDataDao().remove(condition);
        }
    }

    @Override
    public SoftData findByUser(String name) throws Exception {
        // The argument is matched against deletedId, not deletedName; see findById.
        return findById(name, SoftRoleType.USER);
    }

    @Override
    public SoftData findByDepartment(String name) throws Exception {
        return findById(name, SoftRoleType.DEP);
    }

    @Override
    public SoftData findByPost(String name) throws Exception {
        return findById(name, SoftRoleType.POST);
    }

    @Override
    public SoftData findByCustomRole(String name) throws Exception {
        return findById(name, SoftRoleType.CUSTOM);
    }

    @Override
    public BiMap<String, String> findByType(SoftRoleType type) throws Exception {
        // Maps deletedId to deletedName; HashBiMap rejects a value already bound to another key,
        // so two records of one type sharing a name make put throw.
        BiMap<String, String> biMap = HashBiMap.create();
        if(!daoMap.containsKey(type)){
            return biMap;
        }
        List<SoftData> dataList = find(QueryFactory.create().addRestriction(RestrictionFactory.eq("type", type)));
        dataList.forEach(e -> biMap.put(e.getDeletedId(), e.getDeletedName()));
        return biMap;
    }

    @Override
    public void add(SoftData entity) throws Exception {
        // An empty id is replaced with a UUID before conversion; the caller's object keeps the new
        // id.
        if(StringUtils.isEmpty(entity.getId())){
            entity.setId(UUIDUtil.generate());
        }
        getSession().getSoftDataDao().add(EntityConvertUtil.toSoftDataEntity(entity));
    }

    @Override
    public SoftData getById(String id) throws Exception {
        return EntityConvertUtil.toSoftData(getSession().getSoftDataDao().getById(id));
    }

    @Override
    public void update(SoftData entity) throws Exception {
        SoftDataEntity softDataEntity = EntityConvertUtil.toSoftDataEntity(entity);
        // An empty id is replaced with a fresh UUID on the converted entity, so such an update
        // cannot target an existing record.
        if(StringUtils.isEmpty(softDataEntity.getId())){
            softDataEntity.setId(UUIDUtil.generate());
        }
        getSession().getSoftDataDao().update(softDataEntity);
    }

    @Override
    public void remove(String id) throws Exception {
        getSession().getSoftDataDao().remove(id);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        if(condition == null){
            // A null condition becomes an empty one, so every soft record and every authority row
            // derived from it are removed.
            condition = QueryFactory.create();
        }
        // The column-renamed copy is used to select soft records for the authority and cascade
        // steps, while condition itself drives the final removal.
        QueryCondition softCondition = toSoftDataEntityQueryCondition(condition);
        condition.addRestriction(RestrictionFactory.neq("deletedId", ""));
        // 删除软删除的权限。
        Restriction restriction = softCondition.getRestriction();
        // One subquery returning the deletedId column of matching soft records is reused; its
        // restriction is reset before each authority removal, and all four run before the soft
        // records disappear.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("deletedId"));
        subQuery.setEntityClass(SoftDataEntity.class);

        subQuery.setRestriction(RestrictionFactory.and(restriction, RestrictionFactory.eq("type", SoftRoleType.USER)));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", subQuery), RestrictionFactory.eq("roleType", RoleType.USER))));

        // Plain departments and department roles both map to the DEP authority role type, so one
        // removal covers both.
        subQuery.setRestriction(RestrictionFactory.and(restriction, RestrictionFactory.or(RestrictionFactory.eq("type", SoftRoleType.DEP), RestrictionFactory.eq("type", SoftRoleType.DEP_ROLE))));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", subQuery), RestrictionFactory.eq("roleType", RoleType.DEP))));

        subQuery.setRestriction(RestrictionFactory.and(restriction, RestrictionFactory.eq("type", SoftRoleType.POST)));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", subQuery), RestrictionFactory.eq("roleType", RoleType.POST))));

        subQuery.setRestriction(RestrictionFactory.and(restriction, RestrictionFactory.eq("type", SoftRoleType.CUSTOM)));
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", subQuery), RestrictionFactory.eq("roleType", RoleType.CUSTOM))));

        // 同步删除部门、岗位相关的角色
        Set<String> softDeps = new LinkedHashSet<>();
        Set<String> softDepRoleIds = new LinkedHashSet<>();
        // Selects the soft department and post records among those matched, to find department
        // roles that must go with them.
        List<SoftDataEntity> deletedDepList = getSession().getSoftDataDao().find(softCondition.addRestriction(RestrictionFactory.or(RestrictionFactory.eq("type", SoftRoleType.DEP),
                RestrictionFactory.eq("type", SoftRoleType.POST))));
        // Loads every soft department-role record of any department; the matching below is done in
        // memory against this full list.
        List<SoftDataEntity> depRoleDeletedRecordList = getSession().getSoftDataDao().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("type", SoftRoleType.DEP_ROLE)));
        for (SoftDataEntity record : deletedDepList) {
            if (record.getType() == SoftRoleType.DEP) {
                // 部门岗位角色
                for (SoftDataEntity depRoleRecord : depRoleDeletedRecordList) {
                    // Matches roles of this department with a post ("d1^~^p7") or without one
                    // ("d1"); deletedId of the role is the authority roleId, id is the soft
                    // record's own key.
                    if (depRoleRecord.getDeletedName().startsWith(record.getDeletedId() + SoftDataControllerImpl.DEP_ROLE_SPLIT_SYMBOL) ||
                            // 部门角色
                            depRoleRecord.getDeletedName().equals(record.getDeletedId())) {
                        softDeps.add(depRoleRecord.getDeletedId());
                        softDepRoleIds.add(depRoleRecord.getId());
                    }
                }
            }
            if (record.getType() == SoftRoleType.POST) {
                // 部门岗位角色
                for (SoftDataEntity depRoleRecord : depRoleDeletedRecordList) {
                    // A post matches any department role whose name ends with "^~^" plus the post
                    // id, across all departments.
                    if (depRoleRecord.getDeletedName().endsWith(SoftDataControllerImpl.DEP_ROLE_SPLIT_SYMBOL + record.getDeletedId())) {
                        softDeps.add(depRoleRecord.getDeletedId());
                        softDepRoleIds.add(depRoleRecord.getId());
                    }
                }
            }
        }
        // 删除软删除角色信息
        List<Set<String>> softDeletedDepRoleIbsList = CollectionUtil.splitSet(softDepRoleIds, 500);
        for (Set<String> softDeletedDepRoleIbs : softDeletedDepRoleIbsList) {
            getSession().getSoftDataDao().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.in("id", softDeletedDepRoleIbs), RestrictionFactory.eq("type", SoftRoleType.DEP_ROLE))));
        }
        // 删除相关的角色
        List<Set<String>> softDepsList = CollectionUtil.splitSet(softDeps, 500);
        // Authority rows of the cascaded roles are removed by roleId with the DEP role type, also
        // in chunks of 500.
        for (Set<String> softDeletedDepIds : softDepsList) {
            getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.in("roleId", softDeletedDepIds), RestrictionFactory.eq("roleType", RoleType.DEP))));
        }

        // The matched soft records themselves are removed last, after the subqueries and cascade
        // lookups that read them.
        getSession().getSoftDataDao().remove(condition);
    }

    @Override
    public SoftData findOne(QueryCondition condition) throws Exception {
        return EntityConvertUtil.toSoftData(getSession().getSoftDataDao().findOne(condition));
    }

    @Override
    public List<SoftData> find(QueryCondition condition) throws Exception {
        return getSession().getSoftDataDao().find(condition).stream().map(
                e -> EntityConvertUtil.toSoftData(e)).collect(Collectors.toList());
    }

    @Override
    public DataList<SoftData> findWithTotalCount(QueryCondition condition) throws Exception {
        // Converts each entity on the returned page but keeps the DAO's total count, so the count
        // covers all matches, not just this page.
        DataList<SoftDataEntity> dataList = getSession().getSoftDataDao().findWithTotalCount(condition);
        List<SoftData> list = new LinkedList<SoftData>();
        for (SoftDataEntity datum: dataList.getList()){
            list.add(EntityConvertUtil.toSoftData(datum));
        }
        return new DataList<SoftData>().list(list).totalCount(dataList.getTotalCount());
    }

    private SoftData findById(String id, SoftRoleType type) throws Exception{
        if(id == null){
            return null;
        }
        // Returns the first record of the given type with this deletedId, or null when there is
        // none or the id is null.
        List<SoftData> dataList = find(QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.eq("type", type),
                RestrictionFactory.eq("deletedId", id))));
        return CollectionUtils.isEmpty(dataList) ? null : dataList.get(0);
    }

    private String getDepartmentFullPath(String departmentId) throws Exception {
        // The root department and an empty id both yield an empty path, and so does an id with no
        // stored department.
        if (StringUtils.isEmpty(departmentId) || ComparatorUtils.equals(departmentId, "decision-dep-root")) {
            return "";
        }
        DepartmentEntity departmentEntity = getSession().getDepartmentDAO().findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", departmentId)));
        if (departmentEntity == null) {
            return "";
        }
        // Starts the path from the department's own name and walks up from its parent.
        return getDepartmentFullPath(departmentEntity.getParentId(), departmentEntity.getName(), "/");
    }

    private String getDepartmentFullPath(String id, String value, String split) throws Exception {
        List<String> valueList = new ArrayList<String>();
        valueList.add(value);
        // Climbs parent links until reaching the root id or a null parent, appending each name;
        // for C under B under A under root the list [C, B, A] is reversed and joined to "A/B/C".
        while (!ComparatorUtils.equals(id, "decision-dep-root") &&  id != null) {
            DepartmentEntity department = getSession().getDepartmentDAO().findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", id)));
            valueList.add(department.getName());
            id = department.getParentId();
        }
        Collections.reverse(valueList);
        return StableUtils.join(valueList.toArray(new String[0]), split);
    }

    private QueryCondition toSoftDataEntityQueryCondition(QueryCondition queryCondition) {
        // Renames restriction columns through the soft-data mapper so field names match the
        // entity's columns; null yields an empty condition.
        return queryCondition != null ? queryCondition.convertRestrictionColumnNames(EntityMapper.SOFT_DATA_MAPPER.getMap()) : QueryFactory.create();
    }
}
