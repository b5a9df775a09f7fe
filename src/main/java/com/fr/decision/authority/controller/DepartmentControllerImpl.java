/*
 * Manages departments and their department roles (DepRole rows that pair a department with an
 * optional post) through the DAOs held by the ControllerSession. Queries run on caller
 * QueryConditions whose column names are first remapped with EntityMapper, and results are
 * converted to domain objects with EntityConvertUtil. Adding a department also inserts its
 * post-less department role. Removal by id or by condition also takes in the ids returned by the
 * inherited getAllChildIdsByDepartmentId, then deletes in batches of 500. Tree queries walk parent
 * ids upward, loading ancestors that are not yet known one at a time from the department DAO.
 */
package com.fr.decision.authority.controller;

import com.fr.common.util.Collections;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.tool.AuthorityFullPathCheckerUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Department Controller Implement
 */
public class DepartmentControllerImpl extends AbstractController<Department> implements DepartmentController {

    /**
     * Every DAO used below comes from this session through getSession().
     */
    public DepartmentControllerImpl(ControllerSession session) {
        super(session);
    }

    @Override
    public void updateDepartmentFullPath() throws Exception {
        // Checks department full paths first, then department-role full paths, both against the
        // same session.
        AuthorityFullPathCheckerUtils.checkDepartmentFullPath(getSession());
        AuthorityFullPathCheckerUtils.checkDepRoleFullPath(getSession());
    }

    @Override
    public List<Department> findByPost(String postId, QueryCondition condition) throws Exception {
        // Step one collects every department role held under this post; step two keeps their
        // non-null department ids; step three loads those departments, further filtered by the
        // caller's condition.
        List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(
                QueryFactory.<DepRoleEntity>create()
                        .addRestriction(RestrictionFactory.eq("postId", postId))
        );
        Set<String> departmentEntityIdSet = getDepartmentIdSetByDepRole(depRoleEntityList);
        List<Department> result = findByDepartmentEntityIdSetAndQuery(departmentEntityIdSet, condition);
        FineLoggerFactory.getLogger().debug("Found {} departments by post (postId={},condition={})", result.size(), postId, condition);
        return result;
    }

    @Override
    public List<Department> findChildren(String parentId, QueryCondition condition) throws Exception {
        // Matches only direct children, meaning rows whose parentId equals the argument, not
        // deeper descendants; the caller's restrictions are remapped and then joined with the
        // parentId test.
        QueryCondition departmentQuery = toDepartmentEntityQueryCondition(condition).addRestriction(RestrictionFactory.eq("parentId", parentId));
        List<DepartmentEntity> departmentEntityList = getSession().getDepartmentDAO().find(departmentQuery);
        List<Department> result = CollectionUtil.map(departmentEntityList, new CollectionUtil.MapIteratee<DepartmentEntity, Department>() {
            @Override
            public Department convert(DepartmentEntity entity) throws Exception {
                return EntityConvertUtil.toDepartment(entity);
            }
        });
        FineLoggerFactory.getLogger().debug("Found {} child departments (departmentId={},condition={})", result.size(), parentId, condition);
        return result;
    }

    @Override
    public boolean hasChildren(String parentId, QueryCondition condition) throws Exception {
        QueryCondition departmentQuery = toDepartmentEntityQueryCondition(condition).addRestriction(RestrictionFactory.eq("parentId", parentId));
        // findOne is enough because only existence matters: one matching child makes the result
        // true.
        DepartmentEntity entity = getSession().getDepartmentDAO().findOne(departmentQuery);
        return entity != null;
    }

    @Override
    public Department findParent(String departmentId) throws Exception {
        // Takes two lookups: first the child row, then the row named by its parentId; if the child
        // is missing, result stays null and the "could not find" message is logged.
        DepartmentEntity childEntity = getSession().getDepartmentDAO().getById(departmentId);
        Department result = null;
        if (childEntity != null) {
            result = EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().getById(childEntity.getParentId()));
        }
        if (result != null) {
            FineLoggerFactory.getLogger().debug("Found parent department (departmentId={})", departmentId);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find parent department (departmentId={})", departmentId);
        }
        return result;
    }

    @Override
    public List<Department> findByUser(String userId, QueryCondition condition) throws Exception {
        // Only links whose roleType is DEP count, so the user's other role types never lead to a
        // department.
        final List<UserRoleMiddleEntity> userRoleMiddleEntityList = getSession().getUserRoleMiddleDAO().find(
                QueryFactory.<UserRoleMiddleEntity>create()
                        .addRestriction(RestrictionFactory.eq("userId", userId))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
        );

        // The role ids go into a set, so several links to the same role produce one id.
        Set<String> roleIdSet = CollectionUtil.mapToSet(userRoleMiddleEntityList, new CollectionUtil.MapIteratee<UserRoleMiddleEntity, String>() {
            @Override
            public String convert(UserRoleMiddleEntity entity) throws Exception {
                return entity.getRoleId();
            }
        });

        // Role ids are turned into department ids through the department-role rows; a user holding
        // two posts in one department still yields that department once, because
        // getDepartmentIdSetByDepRole builds a set.
        List<DepRoleEntity> depRoleEntities = getSession().getDepRoleDAO().find(
                QueryFactory.<DepRoleEntity>create()
                        .addRestriction(RestrictionFactory.in("id", roleIdSet))
        );
        Set<String> departmentEntityIdSet = getDepartmentIdSetByDepRole(depRoleEntities);
        List<Department> result = findByDepartmentEntityIdSetAndQuery(departmentEntityIdSet, condition);
        FineLoggerFactory.getLogger().debug("Found {} departments by user (userId={},condition={})", result.size(), userId, condition);
        return result;
    }

    @Override
    public List<DepRole> findDepRoleByUser(String userId) throws Exception {
        return super.findDepRoleByUser(userId);
    }

    @Override
    public List<DepRole> findByAuthority(String authorityId, QueryCondition condition) throws Exception {
        // Passes a null class, so the authority entity type comes from
        // getAuthorityEntityType(null).
        return findByAuthority(authorityId, null, condition);
    }

    @Override
    public List<DepRole> findByAuthority(String authorityId, Class clazz, QueryCondition condition) throws Exception {
        List<DepRole> result = new ArrayList<DepRole>();
        // A null authorityId skips all lookups and returns the empty list, after the debug log.
        if (authorityId != null) {
            final QueryCondition depRoleQuery = toDepRoleEntityQueryCondition(condition);
            Set<String> roleIdSet = new HashSet<String>();
            Set<String> roleAuthorityRoleIdSet = new HashSet<String>();
            final Map<String, List<AuthorityDetail>> roleAuthorityDetailMap = new HashMap<String, List<AuthorityDetail>>();
            final Map<String, DepRoleEntity> cachedEntityMap = new HashMap<String, DepRoleEntity>();
            // The inherited calculation fills roleIdSet, roleAuthorityRoleIdSet and
            // roleAuthorityDetailMap in place; the last map is created fresh, so nothing carries
            // over between calls.
            calculationRoleAuthorityDetail(authorityId, clazz, getSession().getAuthorityController().getAuthorityEntityType(clazz), RoleType.DEP, roleIdSet, roleAuthorityRoleIdSet, roleAuthorityDetailMap, new HashMap<>());
            SubQuery subQueryDepRoleIdSet = createDepRoleSubQuery(roleIdSet, roleAuthorityRoleIdSet);
            // A null subquery means neither set produced any role id, so no department role can
            // match and no DAO query is run.
            if (subQueryDepRoleIdSet == null) {
                // 角色及其父角色分配的权限对应的角色id集合为空集
                return new ArrayList<DepRole>();
            }
            // Joins the caller's remapped restrictions with "id IN subquery", so only roles
            // reached by the authority calculation and matching the condition are loaded.
            List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(depRoleQuery.addRestriction(RestrictionFactory.inQuery("id", subQueryDepRoleIdSet)));
            result = CollectionUtil.map(depRoleEntityList, new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
                @Override
                public DepRole convert(DepRoleEntity entity) throws Exception {
                    // cachedEntityMap is shared by all conversions in this call, so entities
                    // resolved for one role can be reused for the next.
                    DepRoleEntity rootEntity = findDepRoleEntityInDetailMap(entity, roleAuthorityDetailMap, cachedEntityMap);
                    // Details are looked up by the id of the entity findDepRoleEntityInDetailMap
                    // returns; if it returns null or that id has no entry, the role gets an empty
                    // detail list.
                    return EntityConvertUtil.toDepRole(entity, rootEntity != null && roleAuthorityDetailMap.containsKey(rootEntity.getId()) ? roleAuthorityDetailMap.get(rootEntity.getId()) : new ArrayList<>());
                }
            });
        }
        FineLoggerFactory.getLogger().debug("Found {} DepRole by authority (authorityId={},condition={})", result.size(), authorityId, condition);
        return result;
    }


    @Override
    public void add(Department department) throws Exception {
        // Rejects null before any write, so no partial department or role row is created.
        if (department == null) {
            throw new IllegalArgumentException("Department could not be null");
        }
        String id = department.getId();
        // An id that fails isValidString is replaced by a generated UUID and written back into the
        // caller's object, so the caller sees the id that was stored.
        if (!isValidString(id)) {
            id = UUIDUtil.generate();
            department.setId(id);
        }
        // The alias is always derived from the name, overwriting any alias the caller set.
        department.setAlias(AliasUtils.getAlias(department.getName()));
        // Must run before the entity conversion and before the role below copies
        // department.getFullPath(), so both rows carry the same path.
        initDepartmentFullPath(department);
        // The department row is inserted first, then its role; postId is the empty string, which
        // findDepItems and findHasPost's neq("postId", "") treat as a post-less role.
        getSession().getDepartmentDAO().add(EntityConvertUtil.toDepartmentEntity(department));
        // 部门与角色一一对应，添加部门时生成对应的部门角色
        getSession().getDepRoleDAO().add(
                new DepRoleEntity()
                        .id(UUIDUtil.generate())
                        .departmentId(id)
                        .postId("")
                        .creationType(department.getCreationType())
                        .lastOperationType(department.getLastOperationType())
                        .fullPath(department.getFullPath())
        );
        FineLoggerFactory.getLogger().info("Added department {}", department);
    }

    @Override
    public Department getById(String id) throws Exception {
        // Returns whatever toDepartment yields for the DAO result; the branch below only picks the
        // log message.
        Department department = EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().getById(id));
        if (department != null) {
            FineLoggerFactory.getLogger().debug("Found department by id (id={})", id);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find department by id (id={})", id);
        }
        return department;
    }

    @Override
    public void update(Department department) throws Exception {
        // Only the department row is written: the alias is recomputed from the name, and the
        // paired department role, including its fullPath, is not touched here.
        department.setAlias(AliasUtils.getAlias(department.getName()));
        getSession().getDepartmentDAO().update(EntityConvertUtil.toDepartmentEntity(department));
        FineLoggerFactory.getLogger().info("Updated department {}", department);
    }

    @Override
    public void remove(String departmentId) throws Exception {
        // The returned set is extended with the department's own id, so one batch delete removes
        // the department together with the ids collected for it.
        Set<String> removeIdSet = getAllChildIdsByDepartmentId(departmentId);
        removeIdSet.add(departmentId);
        removeByDepartmentIdSet(removeIdSet);
        FineLoggerFactory.getLogger().info("Removed department by id (id={})", departmentId);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        // Each matched department adds its own id plus the ids from getAllChildIdsByDepartmentId
        // to one shared set, which is then deleted in batches.
        List<DepartmentEntity> removedEntityList = getSession().getDepartmentDAO().find(toDepartmentEntityQueryCondition(condition));
        Set<String> allRemovedIdSet = new HashSet<String>();
        for (DepartmentEntity entity : removedEntityList) {
            String id = entity.getId();
            // Skips a match already collected from an earlier match's walk. For example, if A and
            // its child B both match and A comes first, B is already in the set and is not walked
            // again.
            if (allRemovedIdSet.contains(id)) {
                continue;
            }
            // 计算所有要删除的id（包括所有子部门）
            allRemovedIdSet.addAll(getAllChildIdsByDepartmentId(id));
            allRemovedIdSet.add(id);
        }
        removeByDepartmentIdSet(allRemovedIdSet);
        FineLoggerFactory.getLogger().info("Removed department by query condition (condition={})", condition);
    }

    @Override
    public void removeWithoutChildren(QueryCondition condition) throws Exception {
        // Only the matched departments are removed; no child ids are collected. They still go
        // through the same cascade of role links, authorities and roles, and no removal is logged.
        List<DepartmentEntity> removedEntityList = getSession().getDepartmentDAO().find(toDepartmentEntityQueryCondition(condition));
        Set<String> needRemovedIdSet = CollectionUtil.mapToSet(removedEntityList, new CollectionUtil.SafeMapIteratee<DepartmentEntity, String>() {
            @Override
            public String convert(DepartmentEntity entity) {
                return entity.getId();
            }
        });
        removeByDepartmentIdSet(needRemovedIdSet);
    }


    @Override
    public List<Department> find(QueryCondition condition) throws Exception {
        // The caller's condition is remapped to department columns before the query; each entity
        // is converted one to one.
        List<Department> result = CollectionUtil.map(getSession().getDepartmentDAO().find(toDepartmentEntityQueryCondition(condition)), new CollectionUtil.MapIteratee<DepartmentEntity, Department>() {
            @Override
            public Department convert(DepartmentEntity entity) {
                return EntityConvertUtil.toDepartment(entity);
            }
        });
        FineLoggerFactory.getLogger().debug("Found {} departments (condition={})", result.size(), condition);
        return result;
    }

    @Override
    public Department findOne(QueryCondition condition) throws Exception {
        // findOne returns at most one entity; the null check only chooses the log message.
        Department department = EntityConvertUtil.toDepartment(getSession().getDepartmentDAO().findOne(toDepartmentEntityQueryCondition(condition)));
        if (department != null) {
            FineLoggerFactory.getLogger().debug("Found department by condition {}", condition);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find department by condition {}", condition);
        }
        return department;
    }

    @Override
    public DataList<Department> findWithTotalCount(QueryCondition condition) throws Exception {
        // getTotalCount comes from the DAO and can exceed the size of the returned list, which
        // holds only the rows this condition selected.
        DataList<DepartmentEntity> departmentEntityDataList = getSession().getDepartmentDAO().findWithTotalCount(toDepartmentEntityQueryCondition(condition));
        List<Department> result = CollectionUtil.map(departmentEntityDataList.getList(), new CollectionUtil.MapIteratee<DepartmentEntity, Department>() {
            @Override
            public Department convert(DepartmentEntity entity) {
                return EntityConvertUtil.toDepartment(entity);
            }
        });
        FineLoggerFactory.getLogger().debug("Found {} departments (condition={}) total count {}", result.size(), condition, departmentEntityDataList.getTotalCount());
        return new DataList<Department>().list(result).totalCount(departmentEntityDataList.getTotalCount());
    }

    @Override
    public List<DepItem> findDepTree(QueryCondition condition) throws Exception {
        // One remapped department-role restriction drives three queries: distinct department ids,
        // distinct post ids, and the role rows themselves, so departments and posts are loaded
        // only when some matching role refers to them.
        QueryCondition depRoleQuery = toDepRoleEntityQueryCondition(condition);
        QueryCondition departmentQuery = QueryFactory.create().addRestriction(
                RestrictionFactory.inQuery("id",
                        createDistinctSubQuery("departmentId", DepRoleEntity.class, depRoleQuery.getRestriction())));

        QueryCondition postQuery = QueryFactory.create().addRestriction(
                RestrictionFactory.inQuery("id",
                        createDistinctSubQuery("postId", DepRoleEntity.class, depRoleQuery.getRestriction())));
        // Both lookups are keyed by entity id; findDepItems reads from them and loads any
        // ancestors that are not in the department map.
        Map<String, DepartmentEntity> departmentEntityMap = CollectionUtil.convertToMap(getSession().getDepartmentDAO().find(departmentQuery), BaseEntity::getId);
        Map<String, PostEntity> postEntityMap = CollectionUtil.convertToMap(getSession().getPostDAO().find(postQuery), BaseEntity::getId);
        List<DepItem> result = findDepItems(getSession().getDepRoleDAO().find(depRoleQuery), departmentEntityMap, postEntityMap);
        // The debug line prints the remapped condition, not the caller's original.
        FineLoggerFactory.getLogger().debug("Found {} dep tree items (condition={})", result.size(), depRoleQuery);
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Department> findDepartmentTree(QueryCondition condition) throws Exception {
        // A null condition returns an empty list rather than every department.
        if (condition == null) {
            return new ArrayList<Department>();
        }
        List<DepartmentEntity> departmentEntityList = getSession().getDepartmentDAO().find(toDepartmentEntityQueryCondition(condition));
        Map<String, DepartmentEntity> departmentEntityMap = CollectionUtil.convertToMap(departmentEntityList, new CollectionUtil.SafeMapIteratee<DepartmentEntity, String>() {
            @Override
            public String convert(DepartmentEntity entity) {
                return entity.getId();
            }
        });
        // 查找部门的所有父部门
        for (DepartmentEntity entity : departmentEntityList) {
            // The walk starts from each match's parentId because the match itself is already in
            // the map; ancestors shared by several matches are fetched only once.
            findParentDepartmentEntity(entity.getParentId(), departmentEntityMap);
        }
        List<Department> result = CollectionUtil.map(departmentEntityMap.values(), new CollectionUtil.MapIteratee<DepartmentEntity, Department>() {
            @Override
            public Department convert(DepartmentEntity entity) throws Exception {
                // Mutates the entity held in the map itself, so a root's null parentId is turned
                // into "" before conversion.
                if (entity.getParentId() == null) {
                    // 根部门的parentId置为空字符串
                    entity.setParentId("");
                }
                return EntityConvertUtil.toDepartment(entity);
            }
        });
        FineLoggerFactory.getLogger().debug("Found {} department tree items  (condition={})", result.size(), condition);
        return result;
    }

    @Override
    public DepRole getDepRole(String departmentId, String postId) throws Exception {
        // findDepRoleEntity may return several rows; only the first is converted, and an empty
        // list yields null.
        List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);
        if (depRoleEntityList.size() == 0) {
            FineLoggerFactory.getLogger().debug("Could not find DepRole by (departmentId={}, postId={})", departmentId, postId);
            return null;
        }
        FineLoggerFactory.getLogger().debug("Found DepRole by (departmentId={}, postId={})", departmentId, postId);
        return EntityConvertUtil.toDepRole(depRoleEntityList.get(0));
    }

    @Override
    public DepRole getDepRoleById(String depRoleId) throws Exception {
        // A null id is rejected with IllegalArgumentException, while an unknown id returns null.
        if (depRoleId == null) {
            throw new IllegalArgumentException("depRoleId should not be null");
        }
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().getById(depRoleId);
        if (depRoleEntity == null) {
            FineLoggerFactory.getLogger().debug("Could not find DepRole by id {}", depRoleId);
            return null;
        }
        FineLoggerFactory.getLogger().debug("Found DepRole by id {}", depRoleId);
        return EntityConvertUtil.toDepRole(depRoleEntity);
    }

    @Override
    public List<DepRole> findDepRole(QueryCondition condition) throws Exception {
        // Unlike findDepRoleWithTotalCount, this remaps the condition with DEP_ROLE_MAPPER first.
        return CollectionUtil.map(
                getSession().getDepRoleDAO().find(toDepRoleEntityQueryCondition(condition)),
                new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
                    @Override
                    public DepRole convert(DepRoleEntity entity) throws Exception {
                        return EntityConvertUtil.toDepRole(entity);
                    }
                }
        );
    }

    @Override
    public DataList<DepRole> findDepRoleWithTotalCount(QueryCondition condition) throws Exception {
        // The condition goes to the DAO as given, without DEP_ROLE_MAPPER remapping, so its
        // restrictions must already use the entity's own column names.
        DataList<DepRoleEntity> depRoleList = getSession().getDepRoleDAO().findWithTotalCount(condition);
        List<DepRole> result = CollectionUtil.map(depRoleList.getList(), new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
            @Override
            public DepRole convert(DepRoleEntity entity) throws Exception {
                return EntityConvertUtil.toDepRole(entity);
            }
        });
        return new DataList<DepRole>().list(result).totalCount(depRoleList.getTotalCount());
    }

    @Override
    public void removeDepRole(QueryCondition condition) throws Exception {
        QueryCondition txQuery = toDepRoleEntityQueryCondition(condition);
        // 删除部门角色与用户的关联
        SubQuery subQuery = createDistinctSubQuery("id", DepRoleEntity.class, txQuery.getRestriction());
        getSession().getUserRoleMiddleDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", subQuery), RestrictionFactory.eq("roleType", RoleType.DEP)))
        );
        // 删除部门角色
        getSession().getDepRoleDAO().remove(txQuery);
    }

    @Override
    public List<Department> findHasChild(Set<String> parentIds, QueryCondition condition) throws Exception {
        QueryCondition txQuery = toDepartmentEntityQueryCondition(condition);
        // Selects the distinct parentIds of departments that match the condition. For example, if
        // B and C match and both have parent A, the subquery yields A once and A is returned.
        SubQuery subQuery = createDistinctSubQuery("parentId", DepartmentEntity.class, txQuery.getRestriction());
        QueryCondition departmentQuery = QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", subQuery));
        // With no parent ids, every such parent is returned; otherwise the result is limited to
        // the given ids through the inherited findIn.
        if (Collections.isEmpty(parentIds)) {
            return find(departmentQuery);
        }
        return findIn("id", parentIds, departmentQuery);
    }

    @Override
    public List<Department> findHasPost(Set<String> parentIds, QueryCondition condition) throws Exception {
        // A non-null condition with child restrictions is remapped with the post search mapper,
        // and roles must point at a matching post; otherwise any role with a non-empty postId
        // counts. A non-null condition is expected to have a non-null restriction here.
        Restriction postRestriction = condition != null && !Collections.isEmpty(condition.getRestriction().getChildRestrictions())
                ? RestrictionFactory.inQuery("postId", createDistinctSubQuery("id", PostEntity.class, toPostRestriction(condition.getRestriction()))) : RestrictionFactory.neq("postId", "");
        // With no parent ids, one query returns every department that owns at least one qualifying
        // role.
        if (Collections.isEmpty(parentIds)) {
            return find(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id",
                    createDistinctSubQuery("departmentId", DepRoleEntity.class, postRestriction))));
        }
        List<Department> result = new ArrayList<Department>();
        // 遍历分割后的部门id集合，并添加对应的查询条件
        for (Set<String> subIdList : CollectionUtil.splitSet(parentIds, 500)) {
            Restriction restriction = RestrictionFactory.and(postRestriction, RestrictionFactory.in("departmentId", subIdList));
            result.addAll(find(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id",
                    createDistinctSubQuery("departmentId", DepRoleEntity.class, RestrictionFactory.and(restriction))))));
        }
        return result;
    }

    @Override
    public List<DepRole> findDepRoleIn(String fieldName, Set<String> ids, QueryCondition condition) throws Exception {
        // Empty ids or an empty field name return an empty list before condition is touched;
        // otherwise condition must be non-null.
        if (Collections.isEmpty(ids) || StringUtils.isEmpty(fieldName)) {
            return new ArrayList<>();
        }
        List<DepRole> result = new ArrayList<>();
        // 这里的条件需要暂时清除，重复添加，否则会出现重复的条件
        Restriction restriction = condition.getRestriction();
        condition.clearRestrictions();
        for (Set<String> subIdList : CollectionUtil.splitSet(ids, 500)) {
            Restriction idIn = RestrictionFactory.in(fieldName, subIdList);
            result.addAll(CollectionUtil.map(
                    getSession().getDepRoleDAO().find(condition.addRestriction(RestrictionFactory.and(idIn, restriction))),
                    new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
                        @Override
                        public DepRole convert(DepRoleEntity entity) {
                            return EntityConvertUtil.toDepRole(entity);
                        }
                    }
            ));
            condition.clearRestrictions();
        }
        // 将原来的查询条件继续添加回去
        condition.addRestriction(restriction);
        return result;
    }

    @Override
    public void refreshAlias(QueryCondition queryCondition) throws Exception {
        // The condition is passed unconverted; each matching department gets its alias recomputed
        // from its name and is written back in its own update call.
        List<DepartmentEntity> departmentEntityList = getSession().getDepartmentDAO().find(queryCondition);
        for (DepartmentEntity entity : departmentEntityList) {
            getSession().getDepartmentDAO().update(entity.alias(AliasUtils.getAlias(entity.getName())));
        }
    }

    @Override
    public long getDepartmentCount(QueryCondition condition) throws Exception {
        // Counts with the condition as given, with no column remapping.
        return getSession().getDepartmentDAO().count(condition);
    }

    private QueryCondition toDepartmentEntityQueryCondition(QueryCondition queryCondition) {
        // A null condition becomes a fresh empty condition, so callers that pass null match every
        // department.
        return queryCondition != null ? queryCondition.convertRestrictionColumnNames(EntityMapper.DEPARTMENT_MAPPER.getMap()) : QueryFactory.create();
    }

    private QueryCondition toDepRoleEntityQueryCondition(QueryCondition queryCondition) {
        // Same null handling as for departments, but mapped with the department-role column
        // mapper.
        return queryCondition != null ? queryCondition.convertRestrictionColumnNames(EntityMapper.DEP_ROLE_MAPPER.getMap()) : QueryFactory.create();
    }

    private Restriction toDepartmentRestriction(Restriction restriction) {
        return restriction.convertColumnNames(EntityMapper.DEPARTMENT_MAPPER_FOR_SEARCH.getMap());
    }

    private Restriction toPostRestriction(Restriction restriction) {
        // Uses the search mapper for posts; findHasPost feeds it the restriction of the caller's
        // condition.
        return restriction.convertColumnNames(EntityMapper.POST_MAPPER_FOR_SEARCH.getMap());
    }

    private Set<String> findDepRoleIdByDepIdSet(Set<String> departmentIdSet) throws Exception {
        List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(QueryFactory.<DepRoleEntity>create().addRestriction(RestrictionFactory.in("departmentId", departmentIdSet)));
        return CollectionUtil.mapToSet(depRoleEntityList, new CollectionUtil.MapIteratee<DepRoleEntity, String>() {
            @Override
            public String convert(DepRoleEntity entity) throws Exception {
                return entity.getId();
            }
        });
    }


    private void removeByDepartmentIdSet(Set<String> departmentIdSet) throws Exception {
        // Each batch deletes in a fixed order: user links and authority rows are found through a
        // subquery over the roles of the batch's departments, so they must go before those roles,
        // and the roles before their departments.
        for (Set<String> subDepIdSet : CollectionUtil.splitSet(departmentIdSet, 500)) {
            SubQuery subQuery = createDistinctSubQuery("id", DepRoleEntity.class, RestrictionFactory.in("departmentId", subDepIdSet));
            // Both this removal and the authority removal below also require roleType DEP, so rows
            // of other role types are left alone.
            getSession().getUserRoleMiddleDAO()
                    .remove(
                            QueryFactory.<UserRoleMiddleEntity>create()
                                    .addRestriction(RestrictionFactory.inQuery("roleId", subQuery))
                                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                    );
            getSession().getAuthorityDAO()
                    .remove(QueryFactory.create()
                            .addRestriction(RestrictionFactory.inQuery("roleId", subQuery))
                            .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                    );
            getSession().getDepRoleDAO().remove(
                    QueryFactory.<DepRoleEntity>create().addRestriction(
                            RestrictionFactory.in("departmentId", subDepIdSet)
                    )
            );
            getSession().getDepartmentDAO().remove(
                    QueryFactory.<DepartmentEntity>create().addRestriction(
                            RestrictionFactory.in("id", subDepIdSet)
                    )
            );
        }
    }

    private List<Department> findByDepartmentEntityIdSetAndQuery(Set<String> departmentIdSet, QueryCondition condition) throws Exception {
        return CollectionUtil.map(
                getSession().getDepartmentDAO().find(toDepartmentEntityQueryCondition(condition).addRestriction(RestrictionFactory.in("id", departmentIdSet))),
                new CollectionUtil.MapIteratee<DepartmentEntity, Department>() {
                    @Override
                    public Department convert(DepartmentEntity entity) throws Exception {
                        return EntityConvertUtil.toDepartment(entity);
                    }
                });

    }

    private List<DepItem> findDepItems(List<DepRoleEntity> depRoleEntityList, Map<String, DepartmentEntity> departmentEntityMap, Map<String, PostEntity> postMap) throws Exception {
        // resultMap groups items by key: department nodes are keyed by department id, post items
        // by postId. realDepMap is a copy, so ancestors loaded during the walk are cached here
        // without changing the caller's map.
        Map<String, Set<DepItem>> resultMap = new HashMap<String, Set<DepItem>>();
        HashMap<String, DepartmentEntity> realDepMap = new HashMap<String, DepartmentEntity>(departmentEntityMap);
        for (DepRoleEntity entity : depRoleEntityList) {
            String departmentId = entity.getDepartmentId();
            String postId = entity.getPostId();
            // Both null and "" count as "no post", matching the "" that add() stores.
            if ("".equals(postId) || postId == null) {
                //无岗位的部门角色直接加入部门节点
                putParentItem(departmentId, resultMap, realDepMap);
            } else {
                PostEntity postEntity = postMap.get(postId);
                // A role whose post is missing from postMap produces no item and no parent walk.
                if (postEntity != null) {
                    DepItem depItem = new DepItem();
                    depItem.setPost(EntityConvertUtil.toPost(postEntity));
                    // The post item records its department id, and findParentDepItem then walks
                    // upward from the item's getParentId.
                    depItem.setPostDepartmentId(departmentId);
                    CollectionUtil.addToSetMap(postId, depItem, resultMap);
                    findParentDepItem(depItem, resultMap, realDepMap);
                }
            }

        }
        List<DepItem> resultList = new ArrayList<DepItem>();
        // Flattens the grouped sets into one list; the order follows HashMap iteration and is not
        // sorted.
        for (Set<DepItem> items : resultMap.values()) {
            resultList.addAll(items);
        }
        return resultList;
    }

    private void findParentDepItem(DepItem childDepItem, Map<String, Set<DepItem>> depMap, Map<String, DepartmentEntity> realDepMap) throws Exception {
        String parentId = childDepItem.getParentId();
        // Stops when the parent is null or already present as a key, so each walk ends at the root
        // or at a department that has already been added.
        if ((parentId != null) && !depMap.containsKey(parentId)) {
            putParentItem(parentId, depMap, realDepMap);
        }

    }

    private void putParentItem(String departmentId, Map<String, Set<DepItem>> depMap, Map<String, DepartmentEntity> realDepMap) throws Exception {
        // Despite the variable name, this is the row for departmentId itself, taken from the cache
        // or the DAO; if it is missing, nothing is added and the upward walk ends.
        DepartmentEntity childDepartmentEntity = getParentDepartmentEntity(departmentId, realDepMap);
        if (childDepartmentEntity != null) {
            DepItem depItem = new DepItem();
            Department department = EntityConvertUtil.toDepartment(childDepartmentEntity);
            // Root departments are given "" as parentId, the same rule findDepartmentTree applies.
            if (department.getParentId() == null) {
                //根部门的parentId置为空字符串
                department.setParentId("");
            }
            depItem.setDepartment(department);
            CollectionUtil.addToSetMap(departmentId, depItem, depMap);
            // Recurses on this department's parent, so one call adds the whole missing ancestor
            // chain.
            findParentDepItem(depItem, depMap, realDepMap);
        }

    }

    private DepartmentEntity getParentDepartmentEntity(String parentDepartmentId, Map<String, DepartmentEntity> realDepMap) throws Exception {
        if (parentDepartmentId != null) {
            // Checks the cache before the DAO; only found rows are cached, so an id that is not
            // found is fetched again on every request.
            DepartmentEntity result = realDepMap.get(parentDepartmentId);
            if (result == null) {
                result = getSession().getDepartmentDAO().getById(parentDepartmentId);
                if (result != null) {
                    realDepMap.put(parentDepartmentId, result);
                }
            }
            return result;
        }
        return null;
    }

    private void findParentDepartmentEntity(String parentId, Map<String, DepartmentEntity> departmentEntityMap) throws Exception {
        // Each found ancestor is stored before recursing, so the walk ends at an already known id;
        // this also ends the walk if parent ids ever form a loop.
        if (departmentEntityMap.containsKey(parentId)) {
            return;
        }
        // A missing row ends the walk without error; the ancestors found so far stay in the map.
        DepartmentEntity parentEntity = getSession().getDepartmentDAO().getById(parentId);
        if (parentEntity != null) {
            departmentEntityMap.put(parentEntity.getId(), parentEntity);
            // 继续递归查找
            findParentDepartmentEntity(parentEntity.getParentId(), departmentEntityMap);
        }
    }

    private static Set<String> getDepartmentIdSetByDepRole(List<DepRoleEntity> depRoleEntityList) {
        // Roles with a null department id are filtered out; the set removes duplicate ids.
        return CollectionUtil.mapToSet(depRoleEntityList, new CollectionUtil.FilterSafeMapIteratee<DepRoleEntity, String>() {
            @Override
            public boolean accept(DepRoleEntity entity) {
                return entity.getDepartmentId() != null;
            }

            @Override
            public String convert(DepRoleEntity entity) {
                return entity.getDepartmentId();
            }
        });
    }
}
