/*
 * Shared base for controllers that manage departments, department roles (dep roles), authority
 * objects and users through the DAOs of a ControllerSession. Each tree is stored as a fullPath
 * string of ancestor ids joined by "-_-". A node's ancestors come from splitting that string, and
 * its descendants from an exact-or-prefix match on it. A dep role is keyed by department and post:
 * an empty postId marks the role of the department itself, and "decision-dep-role-root" sits above
 * every department. The helpers build restrictions and distinct-id subqueries for callers to
 * combine. calculationRoleAuthorityDetail climbs an authority object's parents and fills
 * caller-owned accept/reject sets and detail maps. findIn and removeIn run id sets in batches of
 * 500.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.FSConfig;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * T is the record type handled by the overridable find and remove. The session is set once in the
 * constructor and supplies every DAO used below.
 */
public abstract class AbstractController<T extends BaseDataRecord> implements InParamsOperator<T> {

    private ControllerSession session = null;

    public AbstractController(ControllerSession session) {
        this.session = session;
    }

    public ControllerSession getSession() {
        return session;
    }

    /**
     * The path is the parent's path plus "-_-" plus the parent id, or just the parent id when the
     * parent has no path. For example, parent P with path "A" gives "A-_-P", and parent A with an
     * empty path gives "A". The department's own id is never part of its own path. With no
     * parentId, or a parent that cannot be found, fullPath is left as it was and only a debug line
     * is logged.
     */
    void initDepartmentFullPath(Department department) throws Exception{
        if(StringUtils.isEmpty(department.getParentId())){
            return;
        }
        DepartmentEntity parent = getSession().getDepartmentDAO().getById(department.getParentId());
        if(parent == null){
            FineLoggerFactory.getLogger().debug("Could not find parent department (departmentId={})" ,department.getParentId());
            return;
        }

        if(StringUtils.isNotEmpty(parent.getFullPath())){
            department.setFullPath(parent.getFullPath() + "-_-" + parent.getId());
        } else {
            department.setFullPath(parent.getId());
        }
    }

    /**
     * Same path rule as initDepartmentFullPath, applied to authority objects. The descendant
     * queries further down rely on this exact format, so the two must stay in step.
     */
    void initAuthorityFullPath(Authority authority) throws Exception{
        if(StringUtils.isEmpty(authority.getParentId())){
            return;
        }
        AuthorityObjectEntity parent = getSession().getAuthorityObjectDAO().getById(authority.getParentId());
        if(parent == null){
            FineLoggerFactory.getLogger().debug("Could not find parent authority (authorityId={})" ,authority.getParentId());
            return;
        }

        if(StringUtils.isNotEmpty(parent.getFullPath())){
            authority.setFullPath(parent.getFullPath() + "-_-" + parent.getId());
        } else {
            authority.setFullPath(parent.getId());
        }
    }

    /**
     * Keeps the top-down order of the path in a LinkedHashSet, so "A-_-P" gives {A, P}. A null or
     * empty path gives an empty set.
     */
    Set<String> getAllParentIdsByFullPath(String fullPath){
        if(StringUtils.isNotEmpty(fullPath)) {
            String[] parentIds = fullPath.split("-_-");
            return new LinkedHashSet<>(Arrays.asList(parentIds));
        }
        return new HashSet<>();
    }

    /**
     * The root id always comes first, even for an empty path. The department-level dep roles of
     * every department in the path are appended after it. Their order follows the query result,
     * not the path.
     */
    Set<String> getAllDepRoleParentIdsByFullPath(String fullPath) throws Exception{
        Set<String> allDepRoleParentIds = new LinkedHashSet<>();
        allDepRoleParentIds.add("decision-dep-role-root");
        if(StringUtils.isNotEmpty(fullPath)) {
            String[] parentIds = fullPath.split("-_-");
            Set<String> allParentIds = new LinkedHashSet<>(Arrays.asList(parentIds));
            // One IN query covers all ancestor departments. Matching postId "" picks each
            // department's own role rather than its post roles.
            List<String> allParentDepRoleIds = getSession().getDepRoleDAO().findInProjection( QueryFactory.create()
                            .addRestriction(
                                    RestrictionFactory.and(RestrictionFactory.in("departmentId", allParentIds), RestrictionFactory.eq("postId", ""))
                            )
                    , new String[]{"id"});
            for (String id : allParentDepRoleIds) {
                allDepRoleParentIds.add(id);
            }
        }
        return allDepRoleParentIds;
    }

    /**
     * A dep role's fullPath holds department ids, as written by addDepRole. An unknown id gives an
     * empty set, with no root entry.
     */
    Set<String> getAllDepRoleParentIdsByDepRoleId(String depRoleId) throws Exception {
        DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().getById(depRoleId);
        if(depRoleEntity != null){
            String fullPath = depRoleEntity.getFullPath();
            return getAllDepRoleParentIdsByFullPath(fullPath);
        }
        return new HashSet<>();
    }

    /**
     * The root has no parent, so it returns null. An empty path (a top-level department role)
     * resolves to the root row. A one-element path resolves to that department's role. A longer
     * path splits at the last separator: the tail is the parent department and the head must equal
     * that parent role's own path. For example, "A-_-B" looks for departmentId B, fullPath "A",
     * postId "". An unknown id returns null.
     */
    DepRoleEntity getParentByDepRoleId(String depRoleId) throws Exception {
        if(ComparatorUtils.equals(depRoleId, "decision-dep-role-root")){
            return null;
        }
        DepRoleEntity depRole = getSession().getDepRoleDAO().getById(depRoleId);
        if(depRole != null){
            String fullPath = depRole.getFullPath();
            if(StringUtils.isEmpty(fullPath)){
                return getSession().getDepRoleDAO().getById("decision-dep-role-root");
            } else {
                String[] ids = fullPath.split("-_-");
                if(ids.length == 1){
                    return getSession().getDepRoleDAO().findOne(
                            QueryFactory.create()
                                    .addRestriction(RestrictionFactory.eq("departmentId", ids[0]))
                                    .addRestriction(RestrictionFactory.eq("postId", ""))
                    );
                } else {
                    // lastIndexOf keeps everything before the final "-_-" as the parent's own
                    // path. Parent paths never include the parent's own department, so this
                    // matches how paths are built.
                    int index = fullPath.lastIndexOf("-_-");
                    String parentFullPath = fullPath.substring(0, index);
                    String departmentId = fullPath.substring(index + "-_-".length());
                    return getSession().getDepRoleDAO().findOne( QueryFactory.create()
                            .addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                            .addRestriction(RestrictionFactory.eq("fullPath", parentFullPath))
                            .addRestriction(RestrictionFactory.eq("postId", ""))
                    );
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there is no parent, including for the root.
     */
    String getParentIdByDepRoleId(String depRoleId) throws Exception {
        DepRoleEntity parent = getParentByDepRoleId(depRoleId);
        return parent != null ? parent.getId() : null;
    }

    /**
     * Builds the department's own path by appending its id, then matches every row at or below
     * that path. For example, B with path "A" builds "A-_-B", which matches children with path
     * "A-_-B" and grandchildren with "A-_-B-_-C". Removing departmentId keeps the result to strict
     * descendants. An unknown id gives an empty set.
     */
    Set<String> getAllChildIdsByDepartmentId(String departmentId) throws Exception {
        Set<String> allChildIds = new HashSet<>();
        DepartmentEntity department = getSession().getDepartmentDAO().getById(departmentId);
        if(department != null){
            //全路径 + 本ID
            String fullPath = StringUtils.isEmpty(department.getFullPath()) ? department.getId() : (department.getFullPath() + "-_-" + department.getId());

            //查询以 "fullPath"开头的所有ID作为当前子ID
            List<String> allChildrenIds = getSession().getDepartmentDAO().findInProjection(
                            QueryFactory.create()
                                    .addRestriction(createSubQueryRestriction("fullPath", fullPath)), new String[]{"id"});
            for (String id : allChildrenIds) {
                allChildIds.add(id);
            }
        }
        //剔除本身
        allChildIds.remove(departmentId);
        return allChildIds;
    }

    Set<String> getAllChildIdsByDepRoleId(String depRoleId) throws Exception {
        Set<String> allChildIds = new HashSet<>();
        List<String> allChildIdsInDB = new ArrayList<>();
        // The root's children are every dep role that has a department, which covers both
        // department roles and post roles at any depth.
        if(ComparatorUtils.equals(depRoleId, "decision-dep-role-root")) {
            allChildIdsInDB = getSession().getDepRoleDAO().findInProjection(
                    QueryFactory.create().addRestriction(RestrictionFactory.neq("departmentId", ""))
                    ,new String[]{"id"});
        } else {
            DepRoleEntity depRole = getSession().getDepRoleDAO().getById(depRoleId);
            // Post roles have no children and leave the list empty. The path is extended with the
            // department id because dep-role paths hold department ids. It matches this
            // department's post roles, whose path ends in its id, and all roles of its
            // sub-departments.
            if(depRole != null && StringUtils.isEmpty(depRole.getPostId())){
                //全路径 + 本部门ID
                String fullPath = StringUtils.isEmpty(depRole.getFullPath()) ? depRole.getDepartmentId() : (depRole.getFullPath() + "-_-" + depRole.getDepartmentId());
                //查询以 "fullPath"开头的所有depRole ID作为当前子ID
                allChildIdsInDB = getSession().getDepRoleDAO().findInProjection(
                        QueryFactory.create().addRestriction(createSubQueryRestriction("fullPath", fullPath)), new String[]{"id"});
            }
        }

        for (String id : allChildIdsInDB) {
            allChildIds.add(id);
        }
        //剔除本身
        allChildIds.remove(depRoleId);
        return allChildIds;
    }

    /**
     * Returns a distinct-id subquery over DepRoleEntity instead of running it. With includeSelf,
     * the result is id = self OR inside the subtree. Without it, the result is id != self AND
     * inside the subtree. Unknown ids and post roles return null, so callers need a fallback;
     * createDepRoleSubQuery uses plain id checks in that case.
     */
    SubQuery subQueryAllChildIdsByDepRoleId(String depRoleId, boolean includeSelf) throws Exception {
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("id", "distinct"));
        subQuery.setEntityClass(DepRoleEntity.class);

        List<Restriction> restrictionList = new ArrayList<>();
        // The self restriction goes into the list first. The OR or AND chosen below decides
        // whether it adds the role itself or excludes it.
        if(!includeSelf) {
            restrictionList.add(RestrictionFactory.neq("id", depRoleId));
        } else {
            restrictionList.add(RestrictionFactory.eq("id", depRoleId));
        }
        if(ComparatorUtils.equals(depRoleId, "decision-dep-role-root")) { //根节点的子节点为所有带部门的depRole
            restrictionList.add(RestrictionFactory.neq("departmentId", ""));
            Restriction restriction = (includeSelf ? QueryFactory.create().addRestriction(RestrictionFactory.or(restrictionList))
                            : QueryFactory.create().addRestriction(RestrictionFactory.and(restrictionList)))
                    .getRestriction();
            subQuery.setRestriction(restriction);
            return subQuery;
        } else {
            DepRoleEntity depRoleEntity = getSession().getDepRoleDAO().getById(depRoleId);
            if(depRoleEntity != null && StringUtils.isEmpty(depRoleEntity.getPostId())){

                //查询以 "fullPath"开头的所有depRole ID作为当前子ID
                String fullPath = StringUtils.isEmpty(depRoleEntity.getFullPath()) ? depRoleEntity.getDepartmentId() : depRoleEntity.getFullPath() + "-_-" + depRoleEntity.getDepartmentId();

                restrictionList.add(createSubQueryRestriction("fullPath", fullPath));
                Restriction restriction = (includeSelf ? QueryFactory.create().addRestriction(RestrictionFactory.or(restrictionList))
                        : QueryFactory.create().addRestriction(RestrictionFactory.and(restrictionList)))
                        .getRestriction();
                subQuery.setRestriction(restriction);
                return subQuery;
            }
        }
        return null;
    }

    /**
     * Uses the same exact-or-prefix match as the department version, but does not explicitly
     * remove authorityId from the result. An unknown id gives an empty set.
     */
    Set<String> getAllChildIdsByAuthorityId(String authorityId) throws Exception {
        Set<String> allChildIds = new HashSet<>();
        AuthorityObjectEntity authority = getSession().getAuthorityObjectDAO().getById(authorityId);
        if(authority != null){
            //全路径 + 本ID
            String fullPath = StringUtils.isEmpty(authority.getFullPath()) ? authority.getId() : (authority.getFullPath() + "-_-" + authority.getId());

            //查询以 "fullPath"开头的所有ID作为当前子ID
            List<String> allChildrenIds = getSession().getAuthorityObjectDAO().findInProjection(
                    QueryFactory.create()
                            .addRestriction(createSubQueryRestriction("fullPath", fullPath)), new String[]{"id"});
            for (String id : allChildrenIds) {
                allChildIds.add(id);
            }
        } else {
            return new HashSet<>();
        }
        return allChildIds;
    }

    /**
     * Follows the include/exclude pattern of subQueryAllChildIdsByDepRoleId, built on the object's
     * own path (path plus own id). Returns null when the object cannot be found.
     */
    SubQuery subQueryAllChildIdsByAuthorityId(String authorityId, boolean includeSelf) throws Exception {
        AuthorityObjectEntity authority = getSession().getAuthorityObjectDAO().getById(authorityId);
        if(authority != null){

            //全路径 + 本ID
            String fullPath = StringUtils.isEmpty(authority.getFullPath()) ? authority.getId() : (authority.getFullPath() + "-_-" + authority.getId());
            QueryCondition condition = includeSelf ? QueryFactory.create().addRestriction(RestrictionFactory.or(
                    createSubQueryRestriction("fullPath", fullPath), RestrictionFactory.eq("id", authorityId)))
                    : QueryFactory.create().addRestriction(RestrictionFactory.and(
                            createSubQueryRestriction("fullPath", fullPath),
                            RestrictionFactory.neq("id", authorityId)));

            SubQuery authorityObjectSubQuery = new SubQuery();
            authorityObjectSubQuery.setColumn(new DataColumn("id", "distinct"));
            authorityObjectSubQuery.setEntityClass(AuthorityObjectEntity.class);
            authorityObjectSubQuery.setRestriction(condition.getRestriction());
            return authorityObjectSubQuery;
        }
        return null;
    }

    /**
     * Adds to the caller's sets without clearing them. Role types other than CUSTOM and DEP are
     * ignored.
     */
    void classifyUserRole(String userId, Set<String> customRoleId, Set<String> depRoleId) throws Exception {
        List<UserRoleMiddleEntity> userRoleMiddleEntityList = getSession().getUserRoleMiddleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        if(userRoleMiddleEntityList != null) {
            for (UserRoleMiddleEntity userRoleMiddleEntity : userRoleMiddleEntityList) {
                String roleId = userRoleMiddleEntity.getRoleId();
                RoleType type = userRoleMiddleEntity.getRoleType();
                if(type == RoleType.CUSTOM) {
                    customRoleId.add(roleId);
                }
                if(type == RoleType.DEP) {
                    depRoleId.add(roleId);
                }
            }
        }
    }

    /**
     * When post authority is on in FSConfig, the postId of every dep role in depRoleId is also
     * collected. This includes ids the set held before the call. Department roles add "" to
     * postId.
     */
    void classifyUserRole(String userId, Set<String> customRoleId, Set<String> depRoleId, Set<String> postId) throws Exception {
        classifyUserRole(userId, customRoleId, depRoleId);
        if(FSConfig.getInstance().getAuthorizeAttr().isPostAuthority()) {
            List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("id", depRoleId)));
            for (DepRoleEntity depRoleEntity : depRoleEntityList) {
                postId.add(depRoleEntity.getPostId());
            }
        }
    }

    /**
     * list must hold at least two entries: index 0 is the granted condition and index 1 selects
     * rows to exclude. The index 1 subquery is appended to the shared subQueryList, and every
     * subquery in that list becomes a NOT IN. As a result, each later call also excludes what
     * earlier calls excluded. When index 0 is null nothing goes into resList, but subQueryList
     * still grows.
     */
    void dealWithDepRole(LinkedList<Restriction> list, Restriction res, List<SubQuery> subQueryList
            , List<Restriction> resList, String primaryKey, Class entity) {
        Restriction currentRes = list.get(0);
        List<Restriction> deepValidList = new ArrayList<>();
        if(currentRes != null) {
            deepValidList.add(currentRes);
        }
        if(res != null) {
            deepValidList.add(res);
        }
        SubQuery deepInvalidQuery = createDistinctSubQuery(primaryKey, entity, list.get(1));
        if(deepInvalidQuery != null) {
            subQueryList.add(deepInvalidQuery);
        }
        for (SubQuery subQuery : subQueryList) {
            deepValidList.add(RestrictionFactory.notInQuery(primaryKey, subQuery));
        }

        if(currentRes != null) {
            resList.add(RestrictionFactory.and(deepValidList));
        }
    }

    /**
     * Unlike dealWithDepRole, this applies only its own exclusion subquery and shares nothing
     * between calls. A null granted condition returns before any list is touched.
     */
    void dealWithCustomRole(LinkedList<Restriction> list, Restriction res
            , List<Restriction> resList, String primaryKey, Class entity) {
        Restriction currentRes = list.get(0);
        List<Restriction> deepValidList = new ArrayList<>();
        if(currentRes == null) {
            return;
        }
        deepValidList.add(currentRes);
        if(res != null) {
            deepValidList.add(res);
        }
        SubQuery deepInvalidQuery = createDistinctSubQuery(primaryKey, entity, list.get(1));
        if(deepInvalidQuery != null) {
            deepValidList.add(RestrictionFactory.notInQuery(primaryKey, deepInvalidQuery));
        }
        resList.add(RestrictionFactory.and(deepValidList));
    }

    /**
     * Same shape as dealWithCustomRole. The exclusion at index 1 is held in hasDepartment.
     */
    void dealWithPost(LinkedList<Restriction> list, Restriction res, List<Restriction> resList
            , String primaryKey, Class entity) {
        Restriction currentRes = list.get(0);
        Restriction hasDepartment = list.get(1);
        List<Restriction> deepValidList = new LinkedList<>();
        if(currentRes == null) {
            return;
        }
        deepValidList.add(currentRes);
        if(res != null) {
            deepValidList.add(res);
        }
        SubQuery deepInvalidQuery = createDistinctSubQuery(primaryKey, entity, hasDepartment);
        if(deepInvalidQuery != null) {
            deepValidList.add(RestrictionFactory.notInQuery(primaryKey, deepInvalidQuery));
        }
        resList.add(RestrictionFactory.and(deepValidList));
    }

    /**
     * A null restriction gives null, and callers then skip the NOT IN they would have built.
     */
    SubQuery createDistinctSubQuery(String primaryKey, Class entity, Restriction res) {
        if(res == null) {
            return null;
        } else {
            return new SubQuery(new DataColumn(primaryKey, "distinct"), entity, res);
        }
    }

    /**
     * With no restriction set, the subquery selects the distinct key over every row of the entity.
     */
    SubQuery createDistinctSubQuery(String primaryKey, Class entity) {
        SubQuery subQuery = new SubQuery();
        subQuery.setEntityClass(entity);
        subQuery.setColumn(new DataColumn(primaryKey, "distinct"));
        return subQuery;
    }

    /**
     * A null argument drops that filter, while "" still filters on the empty value. For example,
     * (deptId, "") returns only the department role, and (null, null) returns every dep role.
     */
    List<DepRoleEntity> findDepRoleEntity(String departmentId, String postId) throws Exception {
        QueryCondition condition = QueryFactory.create();
        if(departmentId != null) {
            condition.addRestriction(RestrictionFactory.eq("departmentId", departmentId));
        }
        if(postId != null) {
            condition.addRestriction(RestrictionFactory.eq("postId", postId));
        }
        List<DepRoleEntity> depRoleEntityList = getSession().getDepRoleDAO().find(condition);
        return depRoleEntityList;
    }

    /**
     * The user query runs once. Its restriction is then reused as an id subquery, so all extra
     * properties load in one further query and are grouped by user id. Users without properties
     * come back from putUserExtraProperties unchanged.
     */
    List<User> findUserByEntityCondition(QueryCondition condition) throws Exception {
        List<UserEntity> users = getSession().getUserDAO().find(condition);
        final Map<String, List<ExtraPropertyEntity>> extraMap = findUserExtraPropertyEntityList(
                new SubQuery(new DataColumn("id"), UserEntity.class, condition.getRestriction()));
        return CollectionUtil.map(users, new CollectionUtil.MapIteratee<UserEntity, User>() {
            @Override
            public User convert(UserEntity userEntity) {
                User user = EntityConvertUtil.toUser(userEntity);
                return putUserExtraProperties(user, extraMap.get(userEntity.getId()));
            }
        });
    }

    /**
     * Same flow as findUserByEntityCondition. The DAO's total count is kept alongside the
     * converted list.
     */
    DataList<User> findUserWithTotalCountByEntityCondition(QueryCondition condition) throws Exception {
        DataList<UserEntity> users = getSession().getUserDAO().findWithTotalCount(condition);
        final Map<String, List<ExtraPropertyEntity>> extraMap = findUserExtraPropertyEntityList(
                new SubQuery(new DataColumn("id"), UserEntity.class, condition.getRestriction()));
        List<User> userList = CollectionUtil.map(users.getList(), new CollectionUtil.MapIteratee<UserEntity, User>() {
            @Override
            public User convert(UserEntity userEntity) {
                User user = EntityConvertUtil.toUser(userEntity);
                return putUserExtraProperties(user, extraMap.get(userEntity.getId()));
            }
        });
        return new DataList<User>().list(userList).totalCount(users.getTotalCount());
    }

    /**
     * Restricts to user-type properties whose relatedId falls in the subquery. Groups them into
     * lists keyed by relatedId, which is the user id.
     */
    private Map<String, List<ExtraPropertyEntity>> findUserExtraPropertyEntityList(SubQuery subQuery) throws Exception{
        List<ExtraPropertyEntity> extraPropertyEntityList = getSession().getExtraPropertyDAO().find(
                QueryFactory.create()
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
                        .addRestriction(RestrictionFactory.inQuery("relatedId", subQuery))
        );
        return  CollectionUtil.convertToMapWithMultiValue(extraPropertyEntityList, new CollectionUtil.SafeMapIteratee<ExtraPropertyEntity, String>() {
            @Override
            public String convert(ExtraPropertyEntity extraPropertyEntity) {
                return extraPropertyEntity.getRelatedId();
            }
        });
    }

    /**
     * Same grouping as the subquery version, but for an explicit set of user ids.
     */
    Map<String, List<ExtraPropertyEntity>> findUserExtraPropertyEntityList(Set<String> set) throws Exception{
        List<ExtraPropertyEntity> extraPropertyEntityList = getSession().getExtraPropertyDAO().find(
                QueryFactory.create()
                        .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
                        .addRestriction(RestrictionFactory.in("relatedId", set))
        );
        return  CollectionUtil.convertToMapWithMultiValue(extraPropertyEntityList, new CollectionUtil.SafeMapIteratee<ExtraPropertyEntity, String>() {
            @Override
            public String convert(ExtraPropertyEntity extraPropertyEntity) {
                return extraPropertyEntity.getRelatedId();
            }
        });
    }

    /**
     * Results are memoised per dep role id, null included, so repeat calls skip the DAO. A post
     * role's parent is its own department's role. A department role's parent is the role of the
     * parent department, found through departmentCache (which may be null) or the DAO. A role with
     * no department caches and returns null.
     */
    DepRoleEntity getParentDepRole(DepRoleEntity entity, Map<String, DepartmentEntity> departmentCache, Map<String, DepRoleEntity> depRoleCache) throws Exception {
        if(depRoleCache.containsKey(entity.getId())) {
            return depRoleCache.get(entity.getId());
        }
        String parentDepartmentId;
        // A non-empty postId marks a post role, whose parent sits one level up in its own
        // department.
        if(entity.getPostId() != null && !"".equals(entity.getPostId())) {
            parentDepartmentId = entity.getDepartmentId();
        } else {
            if(entity.getDepartmentId() == null || "".equals(entity.getDepartmentId())) {
                depRoleCache.put(entity.getId(), null);
                return null;
            } else {
                DepartmentEntity depEntity;
                if(departmentCache != null && departmentCache.containsKey(entity.getDepartmentId())) {
                    depEntity = departmentCache.get(entity.getDepartmentId());
                } else {
                    depEntity = getSession().getDepartmentDAO().getById(entity.getDepartmentId());
                    if(departmentCache != null && depEntity != null) {
                        departmentCache.put(entity.getDepartmentId(), depEntity);
                    }
                }
                parentDepartmentId = depEntity != null ? depEntity.getParentId() : null;
            }
        }
        if(parentDepartmentId == null) {
            // A missing parent department (a top-level department, or one not found) becomes "".
            // The query below then matches the dep role whose department and post are both empty.
            parentDepartmentId = "";
        }
        List<DepRoleEntity> result = getSession().getDepRoleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("departmentId", parentDepartmentId))
                        .addRestriction(RestrictionFactory.eq("postId", "")));

        // Only the first match is used if several rows qualify.
        DepRoleEntity singleResult = result.size() > 0 ? result.get(0) : null;
        depRoleCache.put(entity.getId(), singleResult);
        return singleResult;
    }

    /**
     * Null or "" returns null without a query. Only found entities are cached, so a missing id
     * hits the DAO on every call. Unlike getParentDepRole, the cache must be non-null here.
     */
    DepartmentEntity getDepartmentEntityWithCache(String departmentId, Map<String, DepartmentEntity> cache) throws Exception {
        if(departmentId == null || "".equals(departmentId)) {
            return null;
        } else {
            if(cache.containsKey(departmentId)) {
                return cache.get(departmentId);
            } else {
                DepartmentEntity departmentEntity = getSession().getDepartmentDAO().getById(departmentId);
                if(departmentEntity != null) {
                    cache.put(departmentId, departmentEntity);
                }
                return departmentEntity;
            }
        }
    }

    /**
     * Same caching rules as getDepartmentEntityWithCache, applied to posts.
     */
    PostEntity getPostEntityWithCache(String postId, Map<String, PostEntity> cache) throws Exception {
        if(postId == null || "".equals(postId)) {
            return null;
        } else {
            if(cache.containsKey(postId)) {
                return cache.get(postId);
            } else {
                PostEntity postEntity = getSession().getPostDAO().getById(postId);
                if(postEntity != null) {
                    cache.put(postId, postEntity);
                }
                return postEntity;
            }
        }
    }

    /**
     * Collects the user's DEP-type role links, skipping the root link. It then loads and converts
     * those dep roles in one IN query.
     */
    public List<DepRole> findDepRoleByUser(String userId) throws Exception {
        Set<String> depRoleIds = CollectionUtil.mapToSet(getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create()
                        .addRestriction(RestrictionFactory.eq("userId", userId))
                        .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                        .addRestriction(RestrictionFactory.neq("roleId", "decision-dep-role-root"))
        ), new CollectionUtil.SafeMapIteratee<UserRoleMiddleEntity, String>() {
            @Override
            public String convert(UserRoleMiddleEntity userRoleMiddle) {
                return userRoleMiddle.getRoleId();
            }
        });

        List<DepRole> depRoles = CollectionUtil.map(getSession().getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("id", depRoleIds))), new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
            @Override
            public DepRole convert(DepRoleEntity depRoleEntity) throws Exception {
                return EntityConvertUtil.toDepRole(depRoleEntity);
            }
        });

        FineLoggerFactory.getLogger().debug("Found {} department roles by user (userId={})", depRoles.size(), userId);
        return depRoles;
    }

    /**
     * Fills defaults first: a generated id, and "" for a missing department or post. A department
     * role takes its department's own path, which holds the ancestors. A post role takes that path
     * plus the department id. For example, with department B at path "A", the department role gets
     * "A" and a post role gets "A-_-B". An unknown department or post throws before anything is
     * stored.
     */
    public void addDepRole(DepRole depRole) throws Exception {
        if(depRole == null) {
            throw new IllegalArgumentException("depRole could not be null");
        }
        if(depRole.getId() == null) {
            depRole.setId(UUIDUtil.generate());
        }
        if(depRole.getDepartmentId() == null) {
            depRole.setDepartmentId("");
        }
        if(depRole.getPostId() == null) {
            depRole.setPostId("");
        }
        String fullPath = "";
        // Checking the department first means the post branch below can extend the department path
        // that was just read.
        if(!"".equals(depRole.getDepartmentId())) {
            DepartmentEntity dep = getSession().getDepartmentDAO().getById(depRole.getDepartmentId());
            if(dep == null) {
                throw new IllegalAccessException("Could not find department with id in depRole");
            } else {
                fullPath = dep.getFullPath();
            }
        }
        if(!"".equals(depRole.getPostId())) {
            PostEntity post = getSession().getPostDAO().getById(depRole.getPostId());
            if(post == null) {
                throw new IllegalAccessException("Could not find post with id in depRole");
            } else {
                fullPath = StringUtils.isEmpty(fullPath) ? depRole.getDepartmentId() : (fullPath + "-_-" + depRole.getDepartmentId());
            }
        }
        depRole.setFullPath(fullPath);
        DepRoleEntity entity = EntityConvertUtil.toDepRoleEntity(depRole);
        getSession().getDepRoleDAO().add(entity);
        FineLoggerFactory.getLogger().info("Added depRole %o", depRole);

    }

    /**
     * The root can never be removed. User links and DEP authority rows for the role are removed
     * before the role row itself. Child roles are not touched. An unknown id is only logged.
     */
    public void removeDepRole(String id) throws Exception {
        if("decision-dep-role-root".equals(id)) {
            throw new IllegalAccessException("Could not remove root dep role");
        }
        DepRoleEntity depRole = getSession().getDepRoleDAO().getById(id);
        if(depRole != null) {
            getSession().getUserRoleMiddleDAO().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", id))
                            .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
            );
            getSession().getAuthorityDAO().remove(
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", id))
                            .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
            );
            getSession().getDepRoleDAO().remove(id);
            FineLoggerFactory.getLogger().info("Removed depRole with id {}", id);
        } else {
            FineLoggerFactory.getLogger().info("Remove depRole failed: could not find depRole with id {}", id);
        }
    }

    /**
     * Each batch runs find with IN(batch) and the original restriction, and the results are
     * concatenated without removing duplicates. For example, 1200 ids give three queries of 500,
     * 500 and 200. The caller's condition is modified during the call and reset to its original
     * restriction at the end. It is not reset if find throws.
     */
    @Override
    public List<T> findIn(String property, Set<String> sets, QueryCondition condition) throws Exception {
        List<T> result = new ArrayList<>();
        //首先分割set
        int sizeSingle = 500;
        List<Set<String>> setList = CollectionUtil.splitSet(sets, sizeSingle);

        //再查询分割的set
        Restriction originRes = condition.getRestriction();
        // Clearing first ensures each batch's query has exactly two restrictions: the IN for that
        // batch and the original one.
        condition.clearRestrictions();
        for(Set<String> subSet : setList) {
            condition.addRestriction(RestrictionFactory.in(property, subSet));
            condition.addRestriction(originRes);
            result.addAll(find(condition));
            condition.clearRestrictions();
        }
        // Restores the caller's condition so it can be reused after the call.
        condition.addRestriction(originRes);
        return result;
    }

    /**
     * Uses the same batching as findIn, calling remove once per batch of 500. The condition is
     * restored only when every batch succeeds.
     */
    @Override
    public void removeIn(String property, Set<String> sets, QueryCondition condition) throws Exception{
        //首先分割set
        int sizeSingle = 500;
        List<Set<String>> setList = CollectionUtil.splitSet(sets, sizeSingle);

        //再按分割的set删除
        Restriction originRes = condition.getRestriction();
        condition.clearRestrictions();
        for(Set<String> subSet : setList) {
            condition.addRestriction(originRes);
            condition.addRestriction(RestrictionFactory.in(property, subSet));
            remove(condition);
            condition.clearRestrictions();
        }
        condition.addRestriction(originRes);
    }

    @Override
    public List<T> findNotIn(String property, Set<String> sets, QueryCondition condition) throws Exception{
        return new ArrayList<>();
    }

    public List<T> find(QueryCondition condition) throws Exception{
        return  new ArrayList<>();
    }

    public void remove(QueryCondition condition) throws Exception{

    }

    /**
     * True only for a non-null, non-empty string.
     */
    static boolean isValidString(String string) {
        boolean valid = string != null && !"".equals(string);
        return valid;
    }

    /**
     * The map is keyed by ExtraPropertyKey.fromKey of each name. A later entry with the same key
     * overwrites an earlier one. The user's extra property map is replaced, not merged. A null
     * list or null user returns the user as given.
     */
    static User putUserExtraProperties(User user, List<ExtraPropertyEntity> userExtraEntityList) {
        if(userExtraEntityList == null || user == null) {
            return user;
        }
        Map<ExtraPropertyKey, String> extraPropertyMap = new HashMap<ExtraPropertyKey, String>();
        for (ExtraPropertyEntity e : userExtraEntityList) {
            ExtraPropertyKey key = ExtraPropertyKey.fromKey(e.getName());
            extraPropertyMap.put(key, e.getValue());
        }
        user.setExtraPropertyMap(extraPropertyMap);
        return user;
    }

    /**
     * Works on one role type. It reads the object's authority rows, drops rows for roles already
     * decided unless that authority type is new for the role, and classifies the rest. It then
     * recurses to the parent object through the authority controller until no parent remains.
     * Deeper objects are handled first, so the nearest setting wins for each role and type.
     * Recursion depth equals the object's depth.
     */
    void calculationRoleAuthorityDetail(final String authorityObjectId, Class authorityEntityClass, int entityType, final RoleType type
            , Set<String> acceptAuthorityRoleIdSet, Set<String> rejectAuthorityRoleIdSet, Map<String, List<AuthorityDetail>> authorityDetailMap, Map<String, List<AuthorityType>> roleTypeMap) throws Exception {
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleType", type))
                .addRestriction(RestrictionFactory.eq("authorityEntityId", authorityObjectId))
                .addRestriction(RestrictionFactory.eq("authorityEntityType", entityType));
        List<AuthorityEntity> authorityEntityList = getSession().getAuthorityDAO().find(condition);
        List<AuthorityEntity> validAuthorityEntityList = new ArrayList<>();
        for (AuthorityEntity authorityEntity : authorityEntityList) {
            String roleId = authorityEntity.getRoleId();
            // A role already in either set but missing from roleTypeMap has its rows skipped
            // entirely here.
            if (acceptAuthorityRoleIdSet.contains(roleId)
                    || rejectAuthorityRoleIdSet.contains(roleId)) {//如果子节点的该权限已经有了想要的权限之后，则直接使用，不需要后续处理
                if(roleTypeMap.containsKey(roleId) && !roleTypeMap.get(roleId).contains(authorityEntity.getAuthorityType())){
                    validAuthorityEntityList.add(authorityEntity);
                }
            } else {
                validAuthorityEntityList.add(authorityEntity);
            }
        }
        classifyRoleAuthorityDetail(acceptAuthorityRoleIdSet, rejectAuthorityRoleIdSet, validAuthorityEntityList, type, authorityDetailMap, roleTypeMap);

        // The recursion ends when findParentAuthorityId returns null or "".
        String parentAuthorityObjectId = getSession().getAuthorityController().findParentAuthorityId(authorityObjectId, authorityEntityClass);
        if(StringUtils.isNotEmpty(parentAuthorityObjectId)) {
            calculationRoleAuthorityDetail(parentAuthorityObjectId, authorityEntityClass, entityType, type, acceptAuthorityRoleIdSet, rejectAuthorityRoleIdSet, authorityDetailMap, roleTypeMap);
        }
    }

    /**
     * For each parentId, allowed ids are that role and its subtree, minus the subtree (self
     * included) of every role in userRoleIdSet that lies under it. The groups are ORed. The
     * ancestor lookup runs once per (parent, role) pair, so query count grows with both sizes. An
     * empty parentIdSet gives null.
     */
    SubQuery createDepRoleSubQuery(Set<String> parentIdSet, Set<String> userRoleIdSet) throws Exception {
        List<Restriction> parentRestrictionList = new ArrayList<>();
        for (String parentId : parentIdSet) {
            List<Restriction> validRestrictionList = new ArrayList<>();
            for (String userId : userRoleIdSet) {
                if (getAllDepRoleParentIdsByDepRoleId(userId).contains(parentId)) {
                    SubQuery invalidSubQuery = subQueryAllChildIdsByDepRoleId(userId, true);
                    if(invalidSubQuery != null){
                        validRestrictionList.add(RestrictionFactory.notInQuery("id", invalidSubQuery));
                    } else {
                        // When no subtree subquery exists (post roles or unknown ids), only the
                        // role itself is excluded.
                        validRestrictionList.add(RestrictionFactory.neq("id", userId));
                    }
                }
            }
            SubQuery validSubQuery = subQueryAllChildIdsByDepRoleId(parentId, true);
            if(validSubQuery != null) {
                validRestrictionList.add(RestrictionFactory.inQuery("id", validSubQuery));
            } else {
                validRestrictionList.add(RestrictionFactory.eq("id", parentId));
            }
            if(!validRestrictionList.isEmpty()) {
                parentRestrictionList.add(RestrictionFactory.and(validRestrictionList));
            }
        }

        SubQuery subQuery = createDistinctSubQuery("id", DepRoleEntity.class, (parentRestrictionList.isEmpty() ? null : RestrictionFactory.or(parentRestrictionList)));
        return subQuery;
    }

    /**
     * Each row's authority type is recorded under its role, which marks it as loaded for child
     * objects. ACCEPT adds the role to the accept set and appends a detail with type, value and
     * source role type. REJECT only adds the role to the reject set. Other values are recorded in
     * roleTypeMap alone.
     */
    private void classifyRoleAuthorityDetail(Set<String> acceptAuthorityRoleIdSet, Set<String> rejectAuthorityRoleIdSet, List<AuthorityEntity> validAuthorityEntityList, RoleType type
            , Map<String, List<AuthorityDetail>> authorityDetailMap, Map<String, List<AuthorityType>> roleTypeMap) {
        for(AuthorityEntity authorityEntity : validAuthorityEntityList){
            String roleId = authorityEntity.getRoleId();
            AuthorityValue authorityValue = authorityEntity.getAuthority();
            AuthorityType authorityType = authorityEntity.getAuthorityType();
            //记录每个角色实际的权限类型（可能是父类）,作为子类不重复加载的凭证
            if(roleTypeMap.containsKey(roleId)) {
                roleTypeMap.get(roleId).add(authorityType);
            } else {
                List<AuthorityType> authorityTypeList = new ArrayList<>();
                authorityTypeList.add(authorityType);
                roleTypeMap.put(roleId, authorityTypeList);
            }

            if(authorityValue == AuthorityValue.ACCEPT) {
                acceptAuthorityRoleIdSet.add(roleId);
                if (!authorityDetailMap.containsKey(roleId)) {
                    List<AuthorityDetail> details = new ArrayList<AuthorityDetail>();
                    details.add(new AuthorityDetail()
                            .authorityType(authorityEntity.getAuthorityType())
                            .authorityValue(authorityEntity.getAuthority())
                            .authoritySource(new AuthoritySource()
                                    .roleType(type)));
                    authorityDetailMap.put(roleId, details);
                } else {
                    authorityDetailMap.get(roleId).add(new AuthorityDetail()
                        .authorityType(authorityEntity.getAuthorityType())
                        .authorityValue(authorityEntity.getAuthority())
                        .authoritySource(new AuthoritySource()
                                .roleType(type)));
                }
            } else if (authorityValue == AuthorityValue.REJECT){
                rejectAuthorityRoleIdSet.add(roleId);
            }
        }
        // Accept beats reject for a role across everything seen so far. For example, role R with
        // an ACCEPT row of type X and a REJECT row of type Y ends up only in the accept set.
        rejectAuthorityRoleIdSet.removeAll(acceptAuthorityRoleIdSet);
    }

    /**
     * Walks up from currentRole until it reaches a role with an entry in authorityDetailMap, and
     * returns that role. It returns null if the root is passed without a hit. Parents come from
     * roleAllParentMap, which is filled during the walk. When absent there, the parent is derived
     * from fullPath: the last department id in the path maps to that department's role. This is
     * the parent department for department roles and the own department for post roles.
     */
    DepRoleEntity findDepRoleEntityInDetailMap(DepRoleEntity currentRole, Map<String, List<AuthorityDetail>> authorityDetailMap, Map<String, DepRoleEntity> roleAllParentMap) throws Exception {
        if(currentRole == null) {
            return null;
        }
        String depRoleId = currentRole.getId();
        if(authorityDetailMap.containsKey(depRoleId)) {
           return currentRole;
        } else {
            DepRoleEntity parent = roleAllParentMap.containsKey(depRoleId) ? roleAllParentMap.get(depRoleId) : null;
            if(parent == null && !ComparatorUtils.equals(depRoleId, "decision-dep-role-root")) {
                //全路径缺失时
                if(StringUtils.isEmpty(currentRole.getFullPath())){
                    // The placeholder carries only the root id, which is enough for the next
                    // step's map lookup. Because its id is the root, derivation stops there.
                    parent =  new DepRoleEntity().id("decision-dep-role-root");
                } else {
                    String[] parentIds = currentRole.getFullPath().split("-_-");
                    if (parentIds.length > 0) {
                        parent = getSession().getDepRoleDAO().findOne(QueryFactory.create()
                                .addRestriction(RestrictionFactory.eq("departmentId", parentIds[parentIds.length - 1]))
                                .addRestriction(RestrictionFactory.eq("postId", ""))
                        );
                    }
                }
            }
            if(parent != null) {
                roleAllParentMap.put(depRoleId, parent);
            }
            return findDepRoleEntityInDetailMap(parent, authorityDetailMap, roleAllParentMap);
        }
    }

    /**
     * An exact match or a prefix match with the separator. So "A-_-B" matches "A-_-B" and
     * "A-_-B-_-C" but not "A-_-BX".
     */
    private Restriction createSubQueryRestriction(String field, String fullPath){
        return RestrictionFactory.or(RestrictionFactory.eq(field, fullPath), RestrictionFactory.startWith(field, fullPath + "-_-"));
    }
}
