/*
 * Stores authority objects, which are tree nodes linked by parentId and described by a fullPath,
 * through the session's authority-object DAO. Each node may carry an expand record that lives in a
 * separate table, reached through the expander registered for the node's expand type. Single
 * lookups load that record one query per node, while list lookups group expand ids by type and
 * load them in one batch per type. Grant rows held by the authority DAO are combined for a user
 * and for the user's custom, department and post roles into a subquery of node ids the user may
 * manage. Deletes remove expand records first, then the object rows, then grant rows that point at
 * the removed ids.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.controller.provider.expander.AuthorityExpander;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller for authority nodes whose grant rows are stored with authorityEntityType equal to
 * DEFAULT_TYPE. Tree traversal helpers such as getAllChildIdsByAuthorityId,
 * subQueryAllChildIdsByAuthorityId and the role-combining handlers come from
 * BaseAuthorityController.
 */
public class AuthorityControllerImpl extends BaseAuthorityController<Authority> implements DefaultAuthorityController {

    /**
     * Serves two roles here: it is the authorityEntityType written on this controller's grant
     * rows, and an expand type equal to it means the node has no expand record.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Expand type to expander lookup. A type with no entry makes every expand operation for it a
     * silent no-op: nothing is inserted, updated or deleted, and lookups yield null or an empty
     * list.
     */
    private Map<Integer, AuthorityExpander> authorityExpanderMap;


    public AuthorityControllerImpl(ControllerSession session, Map<Integer, AuthorityExpander> authorityExpanderMap) {
        super(session);
        this.authorityExpanderMap = authorityExpanderMap;
    }

    @Override
    public int getAuthorityEntityType() {
        return DEFAULT_TYPE;
    }

    @Override
    public List<Authority> findChildren(String authorityId, QueryCondition condition) throws Exception {
        // Restricts the caller's condition, after its column names are mapped, to rows whose
        // parentId equals authorityId, so only direct children are returned. Each child then loads
        // its own expand record, which costs one extra query per child that has one.
        List<Authority> list = CollectionUtil.map(getSession().getAuthorityObjectDAO().find(
                toAuthorityObjectEntityQueryCondition(condition).addRestriction(
                        RestrictionFactory.eq("parentId", authorityId))),
                new CollectionUtil.MapIteratee<AuthorityObjectEntity, Authority>() {
                    @Override
                    public Authority convert(AuthorityObjectEntity entity) throws Exception {
                        return EntityConvertUtil.toAuthority(entity, getExpandDataRecord(entity));
                    }
                });

        FineLoggerFactory.getLogger().debug("Found {} child authorities (authorityId={},condition={})", list.size(),
                authorityId, condition);
        return list;
    }

    @Override
    public List<String> findChildrenId(String authorityId, QueryCondition condition) throws Exception {
        // Projects only the id column, so no entity is built and no expand record is read; each
        // projected value is cast straight to String.
        return CollectionUtil.map(getSession().getAuthorityObjectDAO().findInProjection(
                toAuthorityObjectEntityQueryCondition(condition).addRestriction(
                        RestrictionFactory.eq("parentId", authorityId)), "id"),
                new CollectionUtil.MapIteratee<Object, String>() {
                    @Override
                    public String convert(Object item) throws Exception {
                        return (String) item;
                    }
                });
    }

    @Override
    public Set<String> findAllChildrenId(String authorityId) throws Exception {
        // Covers every descendant, not only direct children; the walk itself is done by the base
        // class.
        return getAllChildIdsByAuthorityId(authorityId);
    }

    @Override
    protected SubQuery subQueryAllChildrenId(String authorityId) throws Exception {
        // The false flag leaves the node itself out of the subquery, whereas
        // subQueryAllChildrenIdWithSelf passes true to include it.
        return subQueryAllChildIdsByAuthorityId(authorityId, false);
    }

    @Override
    protected SubQuery subQueryAllChildrenIdWithSelf(String authorityId) throws Exception {
        return subQueryAllChildIdsByAuthorityId(authorityId, true);
    }

    @Override
    protected String findParentId(String authorityId) throws Exception {
        // Reads the parentId column of the row with this id. The result is null both when no row
        // has the id and when that row's parentId is null.
        List parentAuthorityIdList = getSession().getAuthorityObjectDAO().findInProjection(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("id", authorityId)),
                "parentId");

        return parentAuthorityIdList.isEmpty() ? null : (String) parentAuthorityIdList.get(0);
    }

    @Override
    public Set<String> findAllParentId(String authorityId) throws Exception {
        // Ancestors are derived from the stored fullPath rather than by walking parent links one
        // query at a time. An unknown id gives an empty set.
        AuthorityObjectEntity entity = getSession().getAuthorityObjectDAO().getById(authorityId);

        return entity != null ? getAllParentIdsByFullPath(entity.getFullPath()) : new HashSet<String>();
    }


    @Override
    public Authority findParent(String authorityId) throws Exception {
        // Makes two lookups: the child row to read its parentId, then the parent row. The child
        // must exist for the first lookup to yield a parentId. The local named list holds a single
        // Authority, and a null result is logged as not found.
        AuthorityObjectEntity parentEntity = getAuthorityEntityById(getAuthorityEntityById(authorityId).getParentId());
        Authority list = EntityConvertUtil.toAuthority(parentEntity, getExpandDataRecord(parentEntity));
        if (list != null) {
            FineLoggerFactory.getLogger().debug("Found parent authority by id {}", authorityId);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find parent authority by id {}", authorityId);
        }

        return list;
    }

    @Override
    public List<Authority> findByUserWithFakeEntry(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        // Returns the nodes the user may manage, marked ACCEPT, followed by ancestors of directly
        // accepted nodes that the user cannot manage, marked REJECT. Those extra ancestors are the
        // fake entries that let a client show the managed nodes in place within the tree.
        final QueryCondition authorityObjCondition = toAuthorityObjectEntityQueryCondition(condition);
        //拿到这个人对应的所有可管理的权限ID列表
        Set<String> acceptIdSet = new HashSet<String>();
        // Besides building the subquery, this fills acceptIdSet with every node id granted ACCEPT
        // directly to the user or to any of the user's roles.
        SubQuery subQuery = createManagedEntriesSubQuery(userId, authorityType, acceptIdSet, false);

        if (subQuery == null) {
            return new ArrayList<Authority>();
        }
        // condition2 is derived from condition1 before the inQuery restriction is added below. It
        // therefore keeps the caller's filters and receives the opposite notInQuery restriction
        // instead.
        QueryCondition condition1 = authorityObjCondition == null ? QueryFactory.create() : authorityObjCondition;
        QueryCondition condition2 = condition1.convertRestrictionColumnNames(new HashMap<String, String>());
        condition1.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        condition2.addRestriction(RestrictionFactory.notInQuery("id", subQuery));

        List<Authority> authorityList = AuthorityObjectEntities2Authorities(getSession().getAuthorityObjectDAO().find(condition1),
                authorityType, AuthorityValue.ACCEPT);
        // The fake-entity query that follows keeps only managed nodes that are also in
        // acceptIdSet, which means nodes accepted by an explicit grant rather than by inheritance.
        LinkedList<Authority> returnList = new LinkedList<Authority>(authorityList);
        //中间临时实体
        List<AuthorityObjectEntity> fakeEntityList = getSession().getAuthorityObjectDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", subQuery))
                        .addRestriction(RestrictionFactory.in("id", acceptIdSet)));
        //父亲的ID列表
        Set<String> parentIdList = new HashSet<String>();

        // An entity already collected as an ancestor of another accepted node is skipped. Its
        // ancestors are a subset of that node's ancestors, so they are already in the set and one
        // fullPath lookup is saved.
        for (AuthorityObjectEntity authorityObjectEntity : fakeEntityList) {
            if (!parentIdList.contains(authorityObjectEntity.getId())) {
                parentIdList.addAll(findAllParentId(authorityObjectEntity.getId()));
            }
        }
        // The ancestors found above are limited by condition2 to those outside the managed set and
        // matching the caller's filters. Example: the user is granted ACCEPT on node C with path
        // A/B/C, and only C is managed. A and B then come back marked REJECT after C.
        if (!parentIdList.isEmpty()) {
            condition2.addRestriction(RestrictionFactory.in("id", parentIdList));
            returnList.addAll(AuthorityObjectEntities2Authorities(getSession().getAuthorityObjectDAO().find(condition2),
                    authorityType, AuthorityValue.REJECT));
        }
        return returnList;
    }

    @Override
    public List<Authority> findByUserWithoutFakeEntry(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        // Same managed-node lookup as the fake-entry variant, but no ancestors are added, so every
        // returned node is marked ACCEPT.
        QueryCondition authorityObjCondition = toAuthorityObjectEntityQueryCondition(condition);
        authorityObjCondition = createManagerEntryQueryCondition(userId, authorityType, authorityObjCondition);

        if (authorityObjCondition == null) {
            return new ArrayList<Authority>();
        }
        List<Authority> authorityList = AuthorityObjectEntities2Authorities(getSession().getAuthorityObjectDAO().find(authorityObjCondition),
                authorityType, AuthorityValue.ACCEPT);
        FineLoggerFactory.getLogger().debug("Found {} child authorities (userId={},condition={})", authorityList.size(),
                userId, authorityObjCondition);
        return authorityList;
    }

    @Override
    public QueryCondition createManagerEntryQueryCondition(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        Set<String> acceptIdSet = new HashSet<String>();
        SubQuery subQuery = createManagedEntriesSubQuery(userId, authorityType, acceptIdSet, false);
        QueryCondition condition1 = condition == null ? QueryFactory.create() : condition;
        if (subQuery != null) {
            return condition1.addRestriction(RestrictionFactory.inQuery("id", subQuery));
        }
        return null;
    }

    @Override
    public List<Authority> findManagerModulesByUser(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
        Set<String> acceptIdSet = new HashSet<String>();
        SubQuery subQuery = createManagedEntriesSubQuery(userId, authorityType, acceptIdSet, true);
        QueryCondition condition1 = toAuthorityObjectEntityQueryCondition(condition);
        if (subQuery != null) {
            condition1.addRestriction(RestrictionFactory.inQuery("id", subQuery));
            List<Authority> list = AuthorityObjectEntities2Authorities(getSession().getAuthorityObjectDAO().find(condition1),
                    authorityType, AuthorityValue.ACCEPT);

            FineLoggerFactory.getLogger().debug("Found {} child authorities (userId={},condition={})", list.size(),
                    userId, condition1);

            return list;
        }
        return new ArrayList<Authority>();
    }


    @Override
    public SubQuery createAllManagerChildrenSubQuery(String userId, String authorityId) throws Exception {
        AuthorityObjectEntity authorityObjectEntity = getSession().getAuthorityObjectDAO().getById(authorityId);
        boolean isRoot = false;
        if (authorityObjectEntity != null) {
            String fullPath = authorityObjectEntity.getFullPath();
            isRoot = StringUtils.isNotEmpty(fullPath) && fullPath.startsWith("decision-management-root");
        }
        SubQuery subQuery1 = createManagedEntriesSubQuery(userId, AuthorizeAuthorityType.TYPE, new HashSet<String>(), isRoot);
        SubQuery subQuery2 = subQueryAllChildrenIdWithSelf(authorityId);
        if (subQuery1 != null && subQuery2 != null) {
            return createDistinctSubQuery("id", AuthorityObjectEntity.class,
                    RestrictionFactory.and(
                            RestrictionFactory.inQuery("id", subQuery1),
                            RestrictionFactory.inQuery("id", subQuery2)
                    )
            );
        }
        return null;
    }

    @Override
    public long getEntryCount(QueryCondition condition) throws Exception {
        // The condition is passed as given, without the column-name mapping that the query methods
        // apply, so it must already use entity column names.
        return getSession().getAuthorityObjectDAO().count(condition);
    }

    @Override
    public void batchUpdateEntryCoverIcon(QueryCondition condition, Map<String, String> oldNewIdMap,
                                          Map<String, String> oldNewIconMap) throws Exception {
        Set<AuthorityObjectEntity> authorityObjectEntitySet = new HashSet<AuthorityObjectEntity>();
        oldNewIdMap = oldNewIdMap == null ? new HashMap<String, String>() : oldNewIdMap;
        oldNewIconMap = oldNewIconMap == null ? new HashMap<String, String>() : oldNewIconMap;
        if (!oldNewIdMap.isEmpty()) {
            authorityObjectEntitySet.addAll(findAuthorityObjectEntitiesIn(condition, "coverId",
                    oldNewIdMap.keySet()));
        }
        if (!oldNewIconMap.isEmpty()) {
            authorityObjectEntitySet.addAll(findAuthorityObjectEntitiesIn(condition, "icon",
                    oldNewIconMap.keySet()));
        }
        for (AuthorityObjectEntity authorityObjectEntity : authorityObjectEntitySet) {
            if (oldNewIdMap.containsKey(authorityObjectEntity.getCoverId())) {
                authorityObjectEntity.setCoverId(oldNewIdMap.get(authorityObjectEntity.getCoverId()));
            }
            if (oldNewIconMap.containsKey(authorityObjectEntity.getIcon())) {
                authorityObjectEntity.setIcon(oldNewIconMap.get(authorityObjectEntity.getIcon()));
            }
            getSession().getAuthorityObjectDAO().update(authorityObjectEntity);
        }
    }

    /**
     * Builds one distinct subquery of node ids that the user may manage, formed by ORing the
     * accept restrictions of the user and of all the user's roles. Every grant id accepted on the
     * way is added to acceptIdSet. isRoot picks whether grants inside or outside the management
     * subtree are read.
     */
    private SubQuery createManagedEntriesSubQuery(String userId, AuthorityType authorityType, Set<String> acceptIdSet, boolean isRoot)
            throws Exception {
        Set<String> customRoleIdSet = new HashSet<String>();
        Set<String> depRoleIdSet = new HashSet<String>();
        Set<String> postRoleIdSet = new HashSet<String>();
        // Splits the user's roles into the three sets passed in, which the loops below then
        // consume.
        classifyUserRole(userId, customRoleIdSet, depRoleIdSet, postRoleIdSet);
        LinkedList<Restriction> userRolesAcceptAndRejectRestrictionList;
        List<Restriction> acceptRestrictionList = new ArrayList<Restriction>();

        // Element 0 of the returned list is the accept restriction for the user's own grants and
        // element 1 is the reject restriction. The user's rejects become a single restriction that
        // is handed to every role handler below.
        userRolesAcceptAndRejectRestrictionList = createEntryAcceptAndRejectRestriction(userId, RoleType.USER, authorityType, acceptIdSet,
                isRoot);
        Restriction userAcceptRestriction = userRolesAcceptAndRejectRestrictionList.get(0);
        Restriction userRolesRejectRestriction = createUserRejectRestriction("id",
                AuthorityObjectEntity.class, userRolesAcceptAndRejectRestrictionList.get(1));
        if (userAcceptRestriction != null) {
            acceptRestrictionList.add(userAcceptRestriction);
        }
        //自定义角色
        for (String customRoleId : customRoleIdSet) {
            // Each custom role's pair of restrictions is merged by the base-class handler,
            // together with the user's reject restriction, into acceptRestrictionList.
            userRolesAcceptAndRejectRestrictionList = createEntryAcceptAndRejectRestriction(customRoleId, RoleType.CUSTOM, authorityType,
                    acceptIdSet, isRoot);
            dealWithCustomRole(userRolesAcceptAndRejectRestrictionList, userRolesRejectRestriction, acceptRestrictionList,
                    "id", AuthorityObjectEntity.class);
        }

        //部门角色
        for (String depRoleId : depRoleIdSet) {
            // The list is collected over one department role and all of its ancestor roles, and a
            // new list starts for each department role in the set.
            List<SubQuery> depRoleAcceptRestrictionList = new ArrayList<SubQuery>();
            // Walks from the department role up through its parents, so that grants on higher
            // departments also apply. The walk ends when getParentIdByDepRoleId returns null. The
            // loop variable depRoleId is reassigned on each step.
            while (true) {
                userRolesAcceptAndRejectRestrictionList = createEntryAcceptAndRejectRestriction(depRoleId, RoleType.DEP,
                        authorityType, acceptIdSet, isRoot);
                dealWithDepRole(userRolesAcceptAndRejectRestrictionList, userRolesRejectRestriction,
                        depRoleAcceptRestrictionList, acceptRestrictionList, "id", AuthorityObjectEntity.class);
                depRoleId = getParentIdByDepRoleId(depRoleId);
                if (depRoleId == null) {
                    break;
                }
            }
        }

        //岗位角色
        for (String postRoleId : postRoleIdSet) {
            // Each post role's pair is merged in the same way as for custom roles, but through the
            // post handler.
            userRolesAcceptAndRejectRestrictionList = createEntryAcceptAndRejectRestriction(postRoleId, RoleType.POST, authorityType,
                    acceptIdSet, isRoot);
            dealWithPost(userRolesAcceptAndRejectRestrictionList, userRolesRejectRestriction, acceptRestrictionList,
                    "id", AuthorityObjectEntity.class);
        }
        // When no accept restriction was collected, a null restriction is passed and the base
        // class decides the result, which the callers in this class treat as possibly null.
        return createDistinctSubQuery("id", AuthorityObjectEntity.class, acceptRestrictionList.isEmpty() ?
                null : RestrictionFactory.or(acceptRestrictionList));
    }

    //仅对单个角色生成可管理模块的接受和拒绝条件
    private LinkedList<Restriction> createEntryAcceptAndRejectRestriction(String roleId, RoleType roleType, AuthorityType authorityType,
                                                                          Set<String> acceptIdSet, boolean isRoot) throws Exception {
        Set<String> localAcceptIdSet = new HashSet<String>();
        Set<String> localRejectIdSet = new HashSet<String>();

        //把roleId对authorityType的权限下的所有AuthorityEntity取出来
        classifyUserManagedEntryId(roleId, roleType, authorityType, localAcceptIdSet, localRejectIdSet, isRoot);

        // Grants collected for this role are also merged into the caller's acceptIdSet, which
        // builds up across every call made for one user.
        acceptIdSet.addAll(localAcceptIdSet);
        LinkedList<Restriction> acceptRestrictionList = new LinkedList<Restriction>();

        // The same tree helper is called twice with the two sets swapped: element 0 covers the
        // accepted ids minus the rejected ones, and element 1 covers the rejected ids minus the
        // accepted ones. Callers rely on this order.
        acceptRestrictionList.add(createTreeRestriction(localAcceptIdSet, localRejectIdSet, "id"));
        acceptRestrictionList.add(createTreeRestriction(localRejectIdSet, localAcceptIdSet, "id"));

        return acceptRestrictionList;
    }

    private void classifyUserManagedEntryId(String roleId, RoleType roleType, AuthorityType authorityType,
                                            Set<String> acceptIdSet, Set<String> rejectIdSet, boolean isRoot) throws Exception {
        // Picks grant rows of this controller's entity type for one role, one role type and one
        // authority type.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityType",
                getAuthorityEntityType())).addRestriction(RestrictionFactory.eq("roleId", roleId)).addRestriction(
                RestrictionFactory.eq("authorityType", authorityType)).addRestriction(RestrictionFactory.eq("roleType", roleType));
        // The two branches split grants into those on nodes inside the decision-management-root
        // subtree (the root included) and all other grants, so a single call never sees both
        // groups.
        queryCondition.addRestriction(isRoot ?
                RestrictionFactory.inQuery("authorityEntityId", subQueryAllChildrenIdWithSelf("decision-management-root")) :
                RestrictionFactory.notInQuery("authorityEntityId", subQueryAllChildrenIdWithSelf("decision-management-root")));
        List<AuthorityEntity> authorityEntityList = getSession().getAuthorityDAO().find(queryCondition);
        if (authorityEntityList != null) {
            for (AuthorityEntity authorityEntity : authorityEntityList) {
                AuthorityValue authorityValue = authorityEntity.getAuthority();
                String authorityEntityId = authorityEntity.getAuthorityEntityId();
                // Grant values other than ACCEPT and REJECT go into neither set.
                if (authorityValue == AuthorityValue.ACCEPT) {
                    acceptIdSet.add(authorityEntityId);
                }
                if (authorityValue == AuthorityValue.REJECT) {
                    rejectIdSet.add(authorityEntityId);
                }
            }
        }
    }

    @Override
    public void add(Authority authority) throws Exception {
        if (authority == null) {
            throw new IllegalArgumentException("Authority could not be null");
        }
        if (!isValidString(authority.getId())) {
            authority.setId(UUIDUtil.generate());
        }
        //扩展类型3未指定父节点时默认挂在目录根节点下
        if (authority.getExpandType() == 3 && authority.getParentId() == null) {
            authority.setParentId("decision-directory-root");
        }
        //扩展类型4未指定父节点时默认挂在报表根节点下
        if (authority.getExpandType() == 4 && authority.getParentId() == null) {
            authority.setParentId("decision-reportlet-root");
        }

        // This runs before the conversion to an entity, so the values it sets on the authority are
        // in place when the entity is built.
        initAuthorityFullPath(authority);
        AuthorityObjectEntity authorityEntity = EntityConvertUtil.toAuthorityObjectEntity(authority);

        int expandType = authority.getExpandType();
        BaseDataRecord expandRecord = authority.getExpandDataRecord();
        boolean needInsertExpandRecord = false;

        // An expand record is inserted only when it has no id yet. A record that already has an id
        // is treated as existing, and the entity keeps whatever expandId the conversion gave it.
        if (expandType != DEFAULT_TYPE && expandRecord != null) {
            if (expandRecord.getId() == null || expandRecord.getId().length() == 0) {
                String uuid = UUIDUtil.generate();
                expandRecord.setId(uuid);
                authorityEntity.setExpandId(uuid);
                needInsertExpandRecord = true;
            }
        }

        // The expand record is written before the object row. If no expander is registered for the
        // type, no record is written, although the entity still stores the new expandId.
        if (needInsertExpandRecord) {
            addExpandDataRecord(expandRecord, expandType);
        }

        getSession().getAuthorityObjectDAO().add(authorityEntity);
        FineLoggerFactory.getLogger().info("Added authority {}", authority);
    }

    @Override
    public Authority getById(String id) throws Exception {
        AuthorityObjectEntity entity = getAuthorityEntityById(id);

        Authority result = EntityConvertUtil.toAuthority(entity, getExpandDataRecord(entity));
        if (result != null) {
            FineLoggerFactory.getLogger().debug("Found authority by id (id={})", id);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find authority by id (id={})", id);
        }

        return result;
    }

    @Override
    public void update(Authority authority) throws Exception {

        getSession().getAuthorityObjectDAO().update(EntityConvertUtil.toAuthorityObjectEntity(authority));
        FineLoggerFactory.getLogger().info("Updated authority {}", authority);
    }

    @Override
    public void remove(String id) throws Exception {
        AuthorityObjectEntity entity = getAuthorityEntityById(id);
        if (entity == null) {
            return;
        }
        String expandId = entity.getExpandId();
        int expandType = entity.getExpandType();
        if (expandId != null && expandType != DEFAULT_TYPE) {
            removeExpandDataRecordById(expandId, expandType);
        }

        getSession().getAuthorityObjectDAO().remove(id);

        // Grant rows pointing at the deleted id are removed as well, but only those of this
        // controller's entity type.
        getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityId",
                id)).addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())));

        FineLoggerFactory.getLogger().info("Removed authority by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        List<AuthorityObjectEntity> authorityObjectList = getSession().getAuthorityObjectDAO().find(
                toAuthorityObjectEntityQueryCondition(condition));
        final Set<String> authorityIdList = CollectionUtil.mapToSet(authorityObjectList,
                new CollectionUtil.SafeMapIteratee<AuthorityObjectEntity, String>() {
                    @Override
                    public String convert(AuthorityObjectEntity item) {
                        return item.getId();
                    }
                });

        final Map<Integer, Set<String>> expandIdMap = new HashMap<Integer, Set<String>>();
        getExpandDataRecordIdMap(authorityObjectList, expandIdMap);
        for (Map.Entry<Integer, Set<String>> entry : expandIdMap.entrySet()) {
            removeExpandDataRecordById(entry.getValue(), entry.getKey());
        }

        getSession().getAuthorityObjectDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.in("id", authorityIdList)));

        getSession().getAuthorityDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.in("authorityEntityId", authorityIdList)).addRestriction(
                        RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())));

        FineLoggerFactory.getLogger().info("Removed authority by query condition (condition={})", condition);
    }

    @Override
    public void removeRecursive(QueryCondition condition) throws Exception {
        List<AuthorityObjectEntity> authorityObjectList = getSession().getAuthorityObjectDAO().find(
                toAuthorityObjectEntityQueryCondition(condition));
        Set<String> authorityIdList = new HashSet<String>();
        Map<Integer, Set<String>> expandIdMap = new HashMap<Integer, Set<String>>();
        findChildrenRecursive(authorityObjectList, authorityIdList, expandIdMap);
        for (Map.Entry<Integer, Set<String>> entry : expandIdMap.entrySet()) {
            removeExpandDataRecordById(entry.getValue(), entry.getKey());
        }

        getSession().getAuthorityObjectDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.in("id", authorityIdList)));

        getSession().getAuthorityDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.in("authorityEntityId", authorityIdList)).addRestriction(
                        RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())));

        FineLoggerFactory.getLogger().info("Recursively removed authority by query condition (condition={})", condition);
    }

    @Override
    public List<Authority> find(QueryCondition condition) throws Exception {
        List<AuthorityObjectEntity> objectList = getSession().getAuthorityObjectDAO().find(
                toAuthorityObjectEntityQueryCondition(condition));
        List<Authority> authorityList = convertToAuthorityList(objectList);
        FineLoggerFactory.getLogger().debug("Found {} authorities by query condition (condition={})", authorityList.size(),
                condition);
        return authorityList;
    }

    @Override
    public Authority findOne(QueryCondition condition) throws Exception {
        AuthorityObjectEntity entity = getSession().getAuthorityObjectDAO().findOne(toAuthorityObjectEntityQueryCondition(condition));
        Authority authority = EntityConvertUtil.toAuthority(entity, getExpandDataRecord(entity));
        if (authority != null) {
            FineLoggerFactory.getLogger().debug("Found authority by condition {}", condition);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find authority by condition {}", condition);
        }

        return authority;
    }

    @Override
    public DataList<Authority> findWithTotalCount(QueryCondition condition) throws Exception {
        DataList<AuthorityObjectEntity> list = getSession().getAuthorityObjectDAO().findWithTotalCount(
                toAuthorityObjectEntityQueryCondition(condition));

        List<Authority> authorityList = convertToAuthorityList(list.getList());
        FineLoggerFactory.getLogger().debug("Found {} authorities by query condition (condition={}) total count {}",
                authorityList.size(), condition, list.getTotalCount());
        return new DataList<Authority>().list(authorityList).totalCount(list.getTotalCount());
    }

    @Override
    public List<Authority> findAuthorityTree(QueryCondition condition) throws Exception {
        List<Authority> authorityList = find(condition);
        final Map<String, Authority> authorityMap = CollectionUtil.convertToMap(authorityList,
                new CollectionUtil.SafeMapIteratee<Authority, String>() {
                    @Override
                    public String convert(Authority item) {
                        return item.getId();
                    }
                });

        for (Authority authority : authorityList) {
            findParentAuthority(authority, authorityMap);
        }

        List<Authority> resultList = new ArrayList<Authority>(authorityMap.values());
        FineLoggerFactory.getLogger().debug("Found {} authority tree items by query condition (condition={})", resultList.size(),
                condition);
        return resultList;
    }

    @Override
    public void updateExpandData(BaseDataRecord expandRecord, int expandType) throws Exception {
        AuthorityExpander authorityExpander = authorityExpanderMap.get(expandType);
        if (authorityExpander != null) {
            assertExpandDataRecordTypeCorrect(expandRecord, authorityExpander.getDataRecordClass());
            BaseEntity expandEntity = authorityExpander.convertToDataEntity(expandRecord);
            authorityExpander.getExpandDataDAO().update(expandEntity);
            FineLoggerFactory.getLogger().info("Updated expand authority record {} in type %n with {}",
                    authorityExpander.getDataRecordClass().getName(), expandType, expandRecord);
        }
    }

    @Override
    public void clearUserAuthorityOfExpandType(String userId, int expandType) throws Exception {
        getSession().getAuthorityDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", userId)).addRestriction(
                        RestrictionFactory.eq("roleType", RoleType.USER)).addRestriction(
                        RestrictionFactory.eq("authorityEntityType", DEFAULT_TYPE)).addRestriction(
                        RestrictionFactory.inQuery("authorityEntityId", getQueryOfObjectEntityByExpandType(expandType))));
    }

    @Override
    public void clearCustomAuthorityOfExpandType(String customId, int expandType) throws Exception {
        getSession().getAuthorityDAO().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("roleId", customId)).addRestriction(
                        RestrictionFactory.eq("roleType", RoleType.CUSTOM)).addRestriction(
                        RestrictionFactory.eq("authorityEntityType", DEFAULT_TYPE)).addRestriction(
                        RestrictionFactory.inQuery("authorityEntityId", getQueryOfObjectEntityByExpandType(expandType))));
    }

    @Override
    public void clearDepAuthorityOfExpandType(String departmentId, String postId, int expandType) throws Exception {
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }

        List<DepRoleEntity> list = findDepRoleEntity(departmentId, postId);
        if (list.size() == 0) {
            return;
        }
        String roleId = list.get(0).getId();
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(RestrictionFactory.eq("authorityEntityType", DEFAULT_TYPE))
                .addRestriction(RestrictionFactory.inQuery("authorityEntityId", getQueryOfObjectEntityByExpandType(expandType)));

        // true includes the role itself in the subquery. The else branch falls back to clearing
        // grants for that single role.
        SubQuery subQuery = subQueryAllChildIdsByDepRoleId(roleId, true);

        if (subQuery != null) {
            condition.addRestriction(RestrictionFactory.inQuery("roleId", subQuery));
        } else {
            condition.addRestriction(RestrictionFactory.eq("roleId", roleId));
        }

        getSession().getAuthorityDAO().remove(condition);
    }

    /**
     * Renames the caller's column names to entity column names using AUTHORITY_MAPPER. A null
     * condition becomes an empty condition, so it matches every row.
     */
    private QueryCondition toAuthorityObjectEntityQueryCondition(QueryCondition condition) {
        return condition != null ? condition.convertRestrictionColumnNames(EntityMapper.AUTHORITY_MAPPER.getMap()) : QueryFactory.create();
    }

    private AuthorityObjectEntity getAuthorityEntityById(String id) throws Exception {
        return getSession().getAuthorityObjectDAO().getById(id);
    }

    /**
     * Checks for exact class equality, so a subclass of cls fails. A null class or a null record
     * also throws.
     */
    private void assertExpandDataRecordTypeCorrect(BaseDataRecord expandRecord, Class cls) throws Exception {
        if (cls == null || expandRecord == null) {
            throw new IllegalArgumentException("Argument could not be null");
        }

        if (!cls.equals(expandRecord.getClass())) {
            throw new IllegalArgumentException("Type of `expandRecord` does not match type `cls`");
        }
    }

    /**
     * Same check as for records, applied to entities loaded from an expander's DAO.
     */
    private void assertExpandEntityTypeCorrect(BaseEntity expandRecord, Class cls) throws Exception {
        if (cls == null || expandRecord == null) {
            throw new IllegalArgumentException("Argument could not be null");
        }

        if (!cls.equals(expandRecord.getClass())) {
            throw new IllegalArgumentException("Type of `expandRecord` does not match type `cls`");
        }
    }

    /**
     * Converts the record with the expander for its type and inserts it. Without an expander
     * nothing happens and no error is raised.
     */
    private void addExpandDataRecord(BaseDataRecord record, int expandType) throws Exception {
        AuthorityExpander expander = authorityExpanderMap.get(expandType);
        if (expander != null) {
            assertExpandDataRecordTypeCorrect(record, expander.getDataRecordClass());
            BaseEntity entity = expander.convertToDataEntity(record);
            expander.getExpandDataDAO().add(entity);
        }
    }

    /**
     * Returns null when no expander is registered for the type; otherwise the result is whatever
     * the expander converts from the DAO lookup.
     */
    private BaseDataRecord getExpandDataRecordById(String expandId, int expandType) throws Exception {
        AuthorityExpander expander = authorityExpanderMap.get(expandType);
        if (expander != null) {
            return expander.convertToDataRecord(expander.getExpandDataDAO().getById(expandId));
        }
        return null;
    }

    /**
     * Loads every id of one expand type in a single in-query and checks each entity's class before
     * converting it. Without an expander the empty recordList is returned.
     */
    private List<BaseDataRecord> findExpandDataRecordByIdSet(final Set<String> expandIdSet, final int expandType) throws Exception {
        final AuthorityExpander expander = authorityExpanderMap.get(expandType);
        List<BaseDataRecord> recordList = new ArrayList<BaseDataRecord>();

        if (expander != null) {
            return CollectionUtil.map(
                    expander.getExpandDataDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", expandIdSet))),
                    new CollectionUtil.MapIteratee<BaseEntity, BaseDataRecord>() {
                        @Override
                        public BaseDataRecord convert(BaseEntity entity) throws Exception {
                            assertExpandEntityTypeCorrect(entity, expander.getEntityClass());
                            return expander.convertToDataRecord(entity);
                        }
                    });
        }
        return recordList;
    }

    /**
     * Deletes one expand row by id, or does nothing for an unregistered type.
     */
    private void removeExpandDataRecordById(String expandId, int expandType) throws Exception {
        AuthorityExpander expander = authorityExpanderMap.get(expandType);
        if (expander != null) {
            expander.getExpandDataDAO().remove(expandId);
        }
    }

    /**
     * Batch form of the delete: one delete per call, covering all ids of one type.
     */
    private void removeExpandDataRecordById(Set<String> expandIdList, int expandType) throws Exception {
        AuthorityExpander expander = authorityExpanderMap.get(expandType);
        if (expander != null) {
            expander.getExpandDataDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.in("id", expandIdList)));
        }
    }

    /**
     * Groups expand ids by expand type and skips rows of DEFAULT_TYPE or with a null expandId.
     * Example: rows (3,"e1"), (3,"e2") and (4,"e3") give {3={e1,e2}, 4={e3}}. Map sets are created
     * on first use for each type.
     */
    private void getExpandDataRecordIdMap(List<AuthorityObjectEntity> list, Map<Integer, Set<String>> expandIdMap) {
        for (AuthorityObjectEntity entity : list) {
            int expandType = entity.getExpandType();
            if (expandType != DEFAULT_TYPE && entity.getExpandId() != null) {
                Set<String> expandIdList = expandIdMap.get(expandType);
                if (expandIdList == null) {
                    expandIdList = new HashSet<String>();
                    expandIdMap.put(expandType, expandIdList);
                }
                expandIdList.add(entity.getExpandId());
            }
        }
    }

    /**
     * Runs one query per expand type and indexes the loaded records by their id, so that
     * conversion can look them up by a row's expandId.
     */
    private Map<Integer, Map<String, BaseDataRecord>> findExpandDataRecordByType(Map<Integer, Set<String>> expandIdMap) throws Exception {
        Map<Integer, Map<String, BaseDataRecord>> expandDataRecordMap = new HashMap<Integer, Map<String, BaseDataRecord>>();
        for (Map.Entry<Integer, Set<String>> entry : expandIdMap.entrySet()) {
            List<BaseDataRecord> list = findExpandDataRecordByIdSet(entry.getValue(), entry.getKey());
            expandDataRecordMap.put(entry.getKey(),
                    CollectionUtil.convertToMap(list, new CollectionUtil.SafeMapIteratee<BaseDataRecord, String>() {
                        @Override
                        public String convert(BaseDataRecord item) {
                            return item.getId();
                        }
                    }));
        }
        return expandDataRecordMap;
    }

    /**
     * Per-row lookup. It returns null for a null entity, for DEFAULT_TYPE, or for a null expandId.
     */
    private BaseDataRecord getExpandDataRecord(AuthorityObjectEntity entity) throws Exception {
        if (entity != null) {
            String expandId = entity.getExpandId();
            int expandType = entity.getExpandType();
            if (expandId != null && expandType != DEFAULT_TYPE) {
                return getExpandDataRecordById(expandId, expandType);
            }
        }
        return null;
    }

    /**
     * Climbs the parent chain, adding each parent not yet present in the map. It stops at a node
     * without a parentId, at a parent already in the map, or when the parent cannot be loaded.
     */
    private void findParentAuthority(Authority authority, Map<String, Authority> authorityMap) throws Exception {
        String parentId = authority.getParentId();
        if (parentId != null && !authorityMap.containsKey(parentId)) {
            Authority parentAuthority = findParent(authority.getId());
            if (parentAuthority != null) {
                authorityMap.put(parentAuthority.getId(), parentAuthority);
                findParentAuthority(parentAuthority, authorityMap);
            }
        }
    }

    /**
     * Batch conversion: expand ids are gathered, records are loaded per type, and each row is then
     * matched to its record by type and expandId. A row with no loaded record is converted with a
     * null record.
     */
    private List<Authority> convertToAuthorityList(List<AuthorityObjectEntity> objectList) throws Exception {
        Map<Integer, Set<String>> expandIdMap = new HashMap<Integer, Set<String>>();
        getExpandDataRecordIdMap(objectList, expandIdMap);
        final Map<Integer, Map<String, BaseDataRecord>> expandDataRecordMap = findExpandDataRecordByType(expandIdMap);
        return CollectionUtil.map(objectList, new CollectionUtil.MapIteratee<AuthorityObjectEntity, Authority>() {
            @Override
            public Authority convert(AuthorityObjectEntity entity) throws Exception {
                int expandType = entity.getExpandType();
                String expandId = entity.getExpandId();
                BaseDataRecord record = null;
                Map<String, BaseDataRecord> recordMap = expandDataRecordMap.get(expandType);
                if (recordMap != null) {
                    record = recordMap.get(expandId);
                }
                return EntityConvertUtil.toAuthority(entity, record);
            }
        });
    }

    /**
     * Each call handles one tree level. It records the level's ids and expand ids, then fetches
     * all rows whose parentId is in that level with a single query. The recursion ends when a
     * level has no children.
     */
    private void findChildrenRecursive(List<AuthorityObjectEntity> entityList, Set<String> authorityIdList,
                                       Map<Integer, Set<String>> expandIdMap) throws Exception {
        final Set<String> localIdList = CollectionUtil.mapToSet(entityList, new CollectionUtil.SafeMapIteratee<AuthorityObjectEntity, String>() {
            @Override
            public String convert(AuthorityObjectEntity item) {
                return item.getId();
            }
        });
        authorityIdList.addAll(localIdList);

        getExpandDataRecordIdMap(entityList, expandIdMap);

        List<AuthorityObjectEntity> tmpList = getSession().getAuthorityObjectDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.in("parentId", localIdList)));
        if (tmpList.size() > 0) {
            findChildrenRecursive(tmpList, authorityIdList, expandIdMap);
        }
    }

    /**
     * Builds a subquery selecting the ids of object rows whose expandType matches, for use in
     * grant deletions.
     */
    private SubQuery getQueryOfObjectEntityByExpandType(int expandType) {
        SubQuery subQuery = new SubQuery();
        subQuery.setEntityClass(AuthorityObjectEntity.class);
        subQuery.setColumn(new DataColumn("id"));
        subQuery.setRestriction(RestrictionFactory.eq("expandType", expandType));
        return subQuery;
    }

    /**
     * Gives each converted node exactly one detail, carrying the given authority type and value,
     * which replaces the detail list set during conversion. Expand records are loaded one per row
     * here.
     */
    private List<Authority> AuthorityObjectEntities2Authorities(List<AuthorityObjectEntity> authorityObjectEntitiesList,
                                                                final AuthorityType authorityType, final AuthorityValue authorityValue) throws Exception {
        if (authorityObjectEntitiesList == null || authorityObjectEntitiesList.isEmpty()) {
            return new ArrayList<Authority>();
        }
        return CollectionUtil.map(authorityObjectEntitiesList, new CollectionUtil.MapIteratee<AuthorityObjectEntity, Authority>() {
            @Override
            public Authority convert(AuthorityObjectEntity entity) throws Exception {
                Authority authority = EntityConvertUtil.toAuthority(entity, getExpandDataRecord(entity));
                List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();
                authorityDetailList.add(new AuthorityDetail().authorityType(authorityType).authorityValue(authorityValue));
                authority.setAuthorityDetailList(authorityDetailList);
                return authority;
            }
        });
    }

    private List<AuthorityObjectEntity> findAuthorityObjectEntitiesIn(QueryCondition condition, String columnName, Set<String> valueSet)
            throws Exception {
        QueryCondition condition1 = toAuthorityObjectEntityQueryCondition(condition);
        //拿到权限实体，用于拿到CoverId和Icon
        List<AuthorityObjectEntity> authorityObjectEntities = new ArrayList<AuthorityObjectEntity>();
        // Values are queried in groups produced by splitSet with a group size of 500, which keeps
        // each in-list bounded. The groups do not share values, so a row is returned at most once
        // for this column.
        for (Set<String> tmpIconSet : CollectionUtil.splitSet(valueSet, 500)) {
            final Restriction restriction = RestrictionFactory.in(columnName, tmpIconSet);
            // The same condition is reused for every group. The group's restriction is added
            // before the query and removed after it, so the next group is not ANDed with this one.
            condition1.addRestriction(restriction);
            authorityObjectEntities.addAll(getSession().getAuthorityObjectDAO().find(condition1));
            condition1.getRestriction().getChildRestrictions().remove(restriction);
        }
        return authorityObjectEntities;
    }
}
