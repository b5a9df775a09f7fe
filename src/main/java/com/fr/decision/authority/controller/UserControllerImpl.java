/*
 * Manages users and their role memberships on top of the session's DAOs: plain user CRUD, linking
 * users to department-post rows (role type DEP) and custom roles (role type CUSTOM) through
 * user-role middle rows, and product-type and password data stored as extra-property rows of type
 * UserPropertyType.TYPE. Most finders translate the caller's condition to user-entity column
 * names, then append in/not-in restrictions whose subqueries select distinct userId from the
 * middle table or relatedId from the extra-property table, and page the result with a total count.
 * findByAuthority answers the reverse question, which users hold a role's grants, by merging
 * direct user grants, custom-role grants, department-post grants (inherited down the department
 * tree) and, when enabled in FSConfig, post grants. It attaches to each user the AuthorityDetail
 * list that explains where the access came from.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.data.extra.ExtendPropertyKey;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PasswordHistoryListKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.tool.AliasUtils;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.config.FSConfig;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * user's controller
 */
public class UserControllerImpl extends AbstractController<User> implements UserController {

    /**
     * create user controller
     *
     * @param session user controller session.
     */
    public UserControllerImpl(ControllerSession session) {
        // The session is the single source of every DAO and of the authority controller used
        // below, reached through getSession() on each call rather than cached in fields.
        super(session);
    }

    /**
     * Adds the membership filter only when at least one of departmentId and postId is non-null;
     * with both null every user matching the condition is paged. When findDepRoleEntity yields no
     * dep-role rows the method throws instead of returning an empty page, so callers must name an
     * existing department-post relation.
     */
    @Override
    public DataList<User> findByDepartmentAndPost(String departmentId, String postId, QueryCondition condition) throws Exception {
        // The caller's condition is rewritten to user-entity column names, or replaced by a fresh
        // empty condition when null, before any restriction is appended, so appended restrictions
        // and caller restrictions end up on the same condition.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        if (departmentId != null || postId != null) {
            List<DepRoleEntity> depRoles = findDepRoleEntity(departmentId, postId);
            if (depRoles.isEmpty()) {
                throw new Exception("can't find depRole by departmentId: " + departmentId + " postId: " + postId);
            }
            // Keeps users whose id appears among the distinct userIds of middle rows that point at
            // one of the found dep-role ids with role type DEP, so users linked to the same
            // relation through a custom role are not counted.
            qc.addRestriction(RestrictionFactory.inQuery("id", createHaveDepRolesUserIdSubQuery(depRoles)));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by department and post (departmentId={},postId={},condition={}) total count {}",
                result.getList().size(), departmentId, postId, condition, result.getTotalCount());
        return result;
    }

    /**
     * Passes an empty post id rather than null, which selects the department's position-less
     * relation row; such rows are the ones with an empty postId, as handled in
     * calculateDepRoleAuthorityDetail.
     */
    @Override
    public DataList<User> findByDepartment(String departmentId, QueryCondition condition) throws Exception {
        return findByDepartmentAndPost(departmentId, "", condition);
    }

    /**
     * No existence check is made on the custom role, so an unknown id simply yields an empty page
     * rather than an exception.
     */
    @Override
    public DataList<User> findByCustomRole(String customRoleId, QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The subquery selects distinct userId from middle rows with roleId equal to customRoleId
        // and role type CUSTOM.
        qc.addRestriction(RestrictionFactory.inQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery(customRoleId, RoleType.CUSTOM)));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by custom role (customRoleId={},condition={}) total count {}", result.getList().size(), customRoleId, condition, result.getTotalCount());
        return result;
    }

    /**
     * Delegates with a null authority class, so getAuthorityEntityType receives null and the
     * calculations below run for whatever entity type that yields.
     */
    @Override
    public List<User> findByAuthority(String authorityId, QueryCondition condition) throws Exception {
        return findByAuthority(authorityId, null, condition);
    }

    /**
     * Collects four grant sources for roleId, then fetches the users reached by any of them and
     * attaches per-user details. Direct user grants fill ids (include), nids (exclude) and
     * userIdToDetail; custom roles fill ids1; department-post roles produce a subquery plus
     * per-dep-role details; posts fill postIds. The middle-table restriction built from the role
     * sources is reused twice, once to find users and once to learn which middle rows granted each
     * found user. A null roleId returns an empty list without touching the DAOs.
     */
    @Override
    public List<User> findByAuthority(String roleId, Class authority, QueryCondition condition) throws Exception {
        // Starting with an empty list makes the null-roleId path return an empty list and still
        // log a count of zero.
        List<User> list = new ArrayList<>();
        if (roleId != null) {
            QueryCondition qc = toUserEntityQueryCondition(condition);
            // ids holds users granted directly, nids users that must be excluded even when a role
            // would include them, and userIdToDetail each direct user's details; these three are
            // read back as the results of the next call.
            Set<String> ids = new HashSet<>();
            Set<String> nids = new HashSet<>();
            Map<String, List<AuthorityDetail>> userIdToDetail = new HashMap<>();

            // The entity type is resolved once and passed to every calculation so all four sources
            // are judged against the same authority type.
            int authorityType = getSession().getAuthorityController().getAuthorityEntityType(authority);
            // The trailing fresh map is not kept by this method, so whatever the call puts there
            // is discarded.
            calculationRoleAuthorityDetail(roleId, authority, authorityType, RoleType.USER, ids, nids, userIdToDetail, new HashMap<>());

            Set<String> ids1 = new HashSet<>();
            Map<String, List<AuthorityDetail>> idToDetail = new HashMap<>();
            // Fills ids1 with custom role ids holding the grant and tags their details with the
            // custom role as source.
            calculateCustomRoleAuthorityDetail(roleId, authority, authorityType, ids1, idToDetail);

            Map<String, DepItem> depItemMap = new HashMap<>();
            Map<String, List<AuthorityDetail>> depIdToDetail = new HashMap<>();
            // Returns null when no department-post role holds the grant;
            // createUserRoleMiddleRestriction then leaves out the DEP branch.
            SubQuery subQuery = calculateDepRoleAuthorityDetail(roleId, authority, authorityType, depItemMap, depIdToDetail);
            
            Set<String> postIds = new HashSet<>();
            Map<String, String> depRoleId2PostId = new HashMap<>();
            Map<String, List<AuthorityDetail>> postIdToDetail = new HashMap<>();
            // Does nothing when post authority is disabled, leaving postIds and both maps empty.
            calculatePostAuthorityDetail(roleId, authority, authorityType, postIds, depRoleId2PostId, postIdToDetail);

            // OR of the DEP, CUSTOM and post branches; it can end up with no child restrictions
            // when no role source grants anything.
            Restriction o = createUserRoleMiddleRestriction(ids1, subQuery, postIds);
            List<UserEntity> result = getUsersHaveAuthority(o, ids, nids, qc);
            // Keyed by user id; users reached only through a direct grant have no entry, so the
            // lookup below passes null for them.
            Map<String, List<UserRoleMiddleEntity>> userIds = getUserRoleMiddles(o, result);
            list = CollectionUtil.map(result, new CollectionUtil.MapIteratee<UserEntity, User>() {
                @Override
                public User convert(UserEntity item) throws Exception {
                    // Each user converted with its own detail list; direct grants take precedence
                    // inside findUserAuthorityDetail, so role-derived details are only computed
                    // for users without a direct entry.
                    return EntityConvertUtil.toUser(item, findUserAuthorityDetail(item, userIds.get(item.getId()), userIdToDetail, idToDetail, depIdToDetail, postIdToDetail, depRoleId2PostId));
                }
            });
        }
        FineLoggerFactory.getLogger().debug("Found {} users by authority (authorityId={},condition={})", list.size(), roleId, condition);
        return list;
    }

    /**
     * Gets the employee has the permissions, only for internal use
     *
     * @param o user role restrictions
     * @param ids user
     * @param nids users who need to be excluded from authentication
     * @param qc query conditions
     *
     * @return {@code List<UserEntity>} Employee to have permission
     */
    private List<UserEntity> getUsersHaveAuthority(Restriction o, Set<String> ids, Set<String> nids, QueryCondition qc) throws Exception {
        // Builds an OR of two ways to qualify: having a middle row matching the role restriction,
        // or being directly granted. When neither exists no DAO call is made and an empty list is
        // returned.
        List<Restriction> rs = new ArrayList<>();
        if (!o.getChildRestrictions().isEmpty()) {
            // Checks the child list rather than nullness because createUserRoleMiddleRestriction
            // always returns an OR, possibly with no children.
            rs.add(RestrictionFactory.inQuery("id", createDistinctSubQuery("userId", UserRoleMiddleEntity.class, o)));
        }
        if (!ids.isEmpty()) {
            rs.add(RestrictionFactory.in("id", ids));
        }
        List<UserEntity> result;
        if (rs.isEmpty()) {
            result = new ArrayList<>();
        } else {
            // The OR is appended to the caller-derived condition, so the caller's own restrictions
            // still apply on top of the grant filter.
            qc.addRestriction(RestrictionFactory.or(rs));
            // The exclusion is ANDed with the OR, so an excluded user is dropped even when a
            // custom, department or post role would include them; for example a user in a granted
            // custom role whose id is also in nids is not returned.
            if (!nids.isEmpty()) {
                qc.addRestriction(RestrictionFactory.notIn("id", nids));
            }
            result = getSession().getUserDAO().find(qc);
        }
        return result;
    }

    /**
     * Gets a mapping relationship between user IDs and middle entities based on multiple IDs
     *
     * @param o user role restrictions
     * @param userIds user
     * @return {@code Map<String, List<UserRoleMiddleEntity>>} middle entities mapping relationship
     *
     */
    private Map<String, List<UserRoleMiddleEntity>> getUserRoleMiddles(Restriction o, List<UserEntity> userIds) throws Exception {
        // No users means nothing to explain, so the middle table is not queried.
        if (userIds.isEmpty()) {
            return new HashMap<>();
        }
        // Collects the found user ids into a set for the IN restriction below.
        Set<String> collect = CollectionUtil.mapToSet(userIds, new CollectionUtil.SafeMapIteratee<UserEntity, String>() {
            @Override
            public String convert(UserEntity entity) {
                return entity.getId();
            }
        });
        // ANDing with the same role restriction returns only middle rows of roles that actually
        // grant the authority, not every membership of these users.
        List<UserRoleMiddleEntity> find = getSession().getUserRoleMiddleDAO().find(
                QueryFactory.create().addRestriction(RestrictionFactory.and(RestrictionFactory.in("userId", collect), o)));
        Map<String, List<UserRoleMiddleEntity>> userIdToMiddles = new HashMap<>();
        // Groups the rows by userId, creating each user's list on first sight and keeping DAO
        // order inside each list.
        for (UserRoleMiddleEntity middle : find) {
            List<UserRoleMiddleEntity> middles = userIdToMiddles.get(middle.getUserId());
            if (middles == null) {
                middles = new ArrayList<>();
                userIdToMiddles.put(middle.getUserId(), middles);
            }
            middles.add(middle);
        }
        return userIdToMiddles;
    }

    /**
     * Calculates custom role authorized entities
     *
     * @param roleId role ID
     * @param authority permission entity
     * @param authorityType type of permission entity
     * @param ids custom role IDs
     * @param idToDetail (custom role ID to authorized entities)
     *
     * @throws Exception anomalies that may occur
     */
    private void calculateCustomRoleAuthorityDetail(String roleId, Class authority, int authorityType, Set<String> ids,
                                                    Map<String, List<AuthorityDetail>> idToDetail) throws Exception {
        // Fills ids with the custom role ids holding the grant and idToDetail with their details;
        // the exclusion set and trailing map are throwaway.
        calculationRoleAuthorityDetail(roleId, authority, authorityType, RoleType.CUSTOM, ids, new HashSet<>(), idToDetail, new HashMap<>());
        CustomRoleController customRoleController = AuthorityContext.getInstance().unWrap(CustomRoleController.class);
        // Loads the custom roles so each detail can carry the role object; ids with no matching
        // custom role get no source set.
        List<CustomRole> customRoles = customRoleController.findIn("id", ids, QueryFactory.create());
        for (CustomRole customRole : customRoles) {
            List<AuthorityDetail> authorityDetails = idToDetail.get(customRole.getId());
            // Every detail of the role is tagged with the same AuthoritySource; the lists are the
            // same objects later copied into user results, so the tagging is visible there.
            for (AuthorityDetail authorityDetail : authorityDetails) {
                authorityDetail.setAuthoritySource(new AuthoritySource().customRole(customRole).roleType(RoleType.CUSTOM));
            }
        }
    }

    /**
     * Calculates the position entities authorized
     *
     * @param roleId role ID
     * @param authority permission entity
     * @param authorityType type of permission entity
     * @param postIds position entity to be authorized
     * @param depRoleId2PostId (department - role relationship ID to position ID)
     * @param postIdToDetail (position ID to authorized entities)
     *
     * @throws Exception anomalies that may occur
     */
    private void calculatePostAuthorityDetail(String roleId, Class authority, int authorityType,
                                              Set<String> postIds, Map<String, String> depRoleId2PostId,
                                              Map<String, List<AuthorityDetail>> postIdToDetail) throws Exception {
        // With post authority switched off the method returns before filling anything, so no post
        // branch or post details take part in findByAuthority.
        if (!FSConfig.getInstance().getAuthorizeAttr().isPostAuthority()) {
            return;
        }
        // Fills postIds with post ids holding the grant and postIdToDetail with their details.
        calculationRoleAuthorityDetail(roleId, authority, authorityType, RoleType.POST, postIds, new HashSet<>(), postIdToDetail, new HashMap<>());
        AuthorityContext authorityContext = AuthorityContext.getInstance();
        PostController postController = authorityContext.unWrap(PostController.class);
        // Loads the posts to tag their details with the post as AuthoritySource, mirroring the
        // custom-role handling.
        List<Post> posts = postController.findIn("id", postIds, QueryFactory.create());
        for (Post post : posts) {
            List<AuthorityDetail> authorityDetails = postIdToDetail.get(post.getId());
            for (AuthorityDetail authorityDetail : authorityDetails) {
                authorityDetail.setAuthoritySource(new AuthoritySource().post(post).roleType(RoleType.POST));
            }
        }
        DepartmentController departmentController = authorityContext.unWrap(DepartmentController.class);
        // Every dep-role row of a granted post is mapped to its post id, so a user linked to that
        // post under any department receives the post's details in findUserAuthorityDetail.
        List<DepRole> depRoles = departmentController.findDepRoleIn("postId", postIds, QueryFactory.create());
        for (DepRole depRole : depRoles) {
            depRoleId2PostId.put(depRole.getId(), depRole.getPostId());
        }
    }

    /**
     * Calculates the department entities authorized
     *
     * @param roleId role ID
     * @param authority permission entity
     * @param authorityType type of permission entity
     * @param depItemMap the department relates to a collection of entities including departments and positions
     * @param depAuthorityDetailMap collection of associations between department and position ID to employee authorized entities
     * @return department-Related entity SubQuery
     *
     * @throws Exception anomalies that may occur
     */
    private SubQuery calculateDepRoleAuthorityDetail(String roleId, Class authority, int authorityType, Map<String, DepItem> depItemMap,
                                                     Map<String, List<AuthorityDetail>> depAuthorityDetailMap) throws Exception {
        // depRoleIds are dep roles granted the authority and notDepRoleIds those excluded; both
        // feed createDepRoleSubQuery.
        Set<String> depRoleIds = new HashSet<>();
        Set<String> notDepRoleIds = new HashSet<>();
        calculationRoleAuthorityDetail(roleId, authority, authorityType, RoleType.DEP, depRoleIds, notDepRoleIds, depAuthorityDetailMap, new HashMap<>());
        // A null subquery means no dep role qualifies; the method then returns before loading
        // entities, leaving depItemMap empty.
        SubQuery subQuery = createDepRoleSubQuery(depRoleIds, notDepRoleIds);
        if (subQuery == null) {
            return null;
        }
        // Loads the dep-role rows selected by the subquery's restriction; this list also serves
        // the child-inheritance step at the end.
        List<DepRoleEntity> depRoleEntities = getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(subQuery.getRestriction()));
        Map<String, Department> depIdToDepartment = new HashMap<>();
        Map<String, Post> postIdToPost = new HashMap<>();
        Map<String, DepRoleEntity> getchildDepId = new HashMap<>();
        for (DepRoleEntity depRole : depRoleEntities) {
            // Keys are gathered first with null values so each department and post id is fetched
            // once; keys whose lookup finds nothing keep a null value.
            depIdToDepartment.put(depRole.getDepartmentId(), null);
            postIdToPost.put(depRole.getPostId(), null);
        }
        DepartmentController departmentController = AuthorityContext.getInstance().unWrap(DepartmentController.class);
        // One findIn per entity type instead of one lookup per dep-role row.
        List<Department> deps = departmentController.findIn("id", depIdToDepartment.keySet(), QueryFactory.create());
        for (Department dep : deps) {
            depIdToDepartment.put(dep.getId(), dep);
        }
        PostController postController = AuthorityContext.getInstance().unWrap(PostController.class);
        List<Post> posts = postController.findIn("id", postIdToPost.keySet(), QueryFactory.create());
        for (Post post : posts) {
            postIdToPost.put(post.getId(), post);
        }
        // An explicit iterator is used so rows with a missing post can be removed from
        // depRoleEntities during the walk, keeping them out of the inheritance step.
        for (Iterator<DepRoleEntity> iterator = depRoleEntities.iterator(); iterator.hasNext();) {
            DepRoleEntity entity = iterator.next();
            DepItem depItem = new DepItem();
            // The root dep role gets an empty DepItem with neither department nor post and is
            // excluded from every later parent lookup.
            if ("decision-dep-role-root".equals(entity.getId())) {
                depItemMap.put(entity.getId(), depItem);
                continue;
            }
            if (!depIdToDepartment.containsKey(entity.getDepartmentId())) {
                iterator.remove();
                FineLoggerFactory.getLogger().error("find one dirty depRole: " + entity.getId());
                continue;
            }
            depItem.setDepartment(depIdToDepartment.get(entity.getDepartmentId()));
            // A row with a post yields a department-plus-post item; a row with an empty postId is
            // the department's own row and is recorded by department id so child rows can find it
            // as their parent.
            if (StringUtils.isNotEmpty(entity.getPostId())) {
                Post post = postIdToPost.get(entity.getPostId());
                // A post id that did not resolve marks the row as inconsistent: it is logged,
                // removed from the list and given no DepItem.
                if (post == null) {
                    iterator.remove();
                    FineLoggerFactory.getLogger().error("find one dirty depRole: " + entity.getId());
                    continue;
                }
                depItem.setPost(post);
            } else {
                getchildDepId.put(entity.getDepartmentId(), entity);
            }
            depItemMap.put(entity.getId(), depItem);
        }
        // Tags each directly granted dep role's details with its department-post item; inherited
        // lists added afterwards reuse these already tagged objects.
        for (Map.Entry<String, List<AuthorityDetail>> entry : depAuthorityDetailMap.entrySet()) {
            DepItem depItem = depItemMap.get(entry.getKey());
            for (AuthorityDetail detail : entry.getValue()) {
                detail.setAuthoritySource(new AuthoritySource().roleType(RoleType.DEP).departmentPost(depItem));
            }
        }
        // calculate child entity authority detail
        calculateDepRoleChildAuthorityDetail(depRoleEntities, depAuthorityDetailMap, getchildDepId);
        // The subquery is returned for createUserRoleMiddleRestriction, so only middle rows
        // pointing at the selected dep roles count.
        return subQuery;
    }

    /**
     * Calculates sub-department authorized entities
     *
     * @param depRoleEntities department-role entity collection
     * @param depAuthorityDetailMap collection of associations between department ID and position ID to employee authorized entities
     * @param getchildDepId (department ID to its department-role entity without position)
     */
    private void calculateDepRoleChildAuthorityDetail(
            List<DepRoleEntity> depRoleEntities,
            Map<String, List<AuthorityDetail>> depAuthorityDetailMap,
            Map<String, DepRoleEntity> getchildDepId) {
        // First builds a map from each dep-role id to its parent row, then resolves inherited
        // details for every row lacking its own.
        Map<String, DepRoleEntity> depRoleEntityMap = new HashMap<>();
        // Sentinel standing for the root dep role; it is used as the parent of rows without a full
        // path.
        DepRoleEntity emptyDep = new DepRoleEntity().id("decision-dep-role-root").departmentId("").postId("");
        for (DepRoleEntity entity : depRoleEntities) {
            // The full path is split on the literal "-_-" and its last segment is used as the
            // department whose position-less row is the parent; for a path "A-_-B" the parent is
            // getchildDepId.get("B"), which is null when that row was not loaded.
            if (StringUtils.isNotEmpty(entity.getFullPath())) {
                String[] ids = entity.getFullPath().split("\\-_\\-");
                depRoleEntityMap.put(entity.getId(), getchildDepId.get(ids[ids.length - 1]));
            } else if (!"decision-dep-role-root".equals(entity.getId())){
                depRoleEntityMap.put(entity.getId(), emptyDep);
            }
        }
        for (DepRoleEntity entity : depRoleEntities) {
            // Rows that already have details, directly or filled by an earlier recursive call, are
            // skipped, as is the root.
            if (!depAuthorityDetailMap.containsKey(entity.getId()) && !"decision-dep-role-root".equals(entity.getId())) {
                calculateDepRoleChildAuthorityDetail(entity, depAuthorityDetailMap, depRoleEntityMap);
            }
        }
    }

    /**
     * Calculates subordinate entities of department roles
     *
     * @param entity department-role entity 
     * @param depAuthorityDetailMap collection of associations between department ID and position ID to employee authorized entities
     * @param depRoleEntityMap (department post and role ID to parent department post role)
     * @return the authorized entity for a department
     */
    private List<AuthorityDetail> calculateDepRoleChildAuthorityDetail(DepRoleEntity entity, Map<String,
            List<AuthorityDetail>> depAuthorityDetailMap,
            Map<String, DepRoleEntity> depRoleEntityMap) {
        // Walks upward until an ancestor has details or the chain ends; a row without a parent
        // entry returns null and is not recorded.
        DepRoleEntity parent = depRoleEntityMap.get(entity.getId());
        if (parent == null) {
            return null;
        }
        // A direct lookup first; only when the parent has no entry does the walk recurse to the
        // grandparent.
        List<AuthorityDetail> detailList = depAuthorityDetailMap.get(parent.getId());
        if (detailList == null) {
            // For a chain C under B under root where only root is granted list L, resolving C
            // recurses to B and then to the root sentinel's lookup, and both B and C end up mapped
            // to L.
            detailList = calculateDepRoleChildAuthorityDetail(parent, depAuthorityDetailMap, depRoleEntityMap);
        }
        // The result, possibly null when no ancestor is granted, is stored for the row so later
        // rows sharing this ancestor stop at it; the list object is shared, so the details keep
        // the ancestor's source.
        depAuthorityDetailMap.put(entity.getId(), detailList);
        return detailList;
    }

    /**
     * Find all permission entities authorized for users
     *
     * @param item user entity
     * @param userRoleMiddleEntities collection of user role entities
     * @param userIdToDetail user ID to authorized entity
     * @param idToDetail custom role ID to authorized entity
     * @param depIdToDetail collection of associations between department ID and position ID to employee authorized entities
     * @param postIdToDetail (position ID to authorized entities)
     * @param depRoleId2PostId (department post and role ID to position ID)
     * @return user's authorized entity
     *
     * @throws Exception anomalies that may occur
     */
    private List<AuthorityDetail> findUserAuthorityDetail(UserEntity item,
                                                          List<UserRoleMiddleEntity> userRoleMiddleEntities,
                                                          Map<String, List<AuthorityDetail>> userIdToDetail,
                                                          Map<String, List<AuthorityDetail>> idToDetail,
                                                          Map<String, List<AuthorityDetail>> depIdToDetail,
                                                          Map<String, List<AuthorityDetail>> postIdToDetail,
                                                          Map<String, String> depRoleId2PostId) throws Exception {
        // Returns only the direct grant when the user has one, ignoring role memberships for that
        // user.
        String key = item.getId();
        if (userIdToDetail.containsKey(key)) {
            return userIdToDetail.get(key);
        }
        // Users without any granting middle rows, including those with a null list, get an empty
        // detail list.
        if (CollectionUtils.isEmpty(userRoleMiddleEntities)) {
            return new ArrayList<>();
        }
        List<AuthorityDetail> detailList = new ArrayList<>();
        Set<String> postIds = new HashSet<>(); // positions whose authorized entities were already added
        for (UserRoleMiddleEntity userRoleMiddleEntity : userRoleMiddleEntities) {
            // CUSTOM rows contribute their role's details when that role was granted; other custom
            // memberships add nothing.
            if (userRoleMiddleEntity.getRoleType() == RoleType.CUSTOM) {
                List<AuthorityDetail> customDetailList = idToDetail.get(userRoleMiddleEntity.getRoleId());
                if (customDetailList != null) {
                    detailList.addAll(customDetailList);
                }
            }
            // A DEP row may contribute twice: its post's details (when the post is granted) and
            // its own or inherited department details.
            if (userRoleMiddleEntity.getRoleType() == RoleType.DEP) {
                String depRoleId = userRoleMiddleEntity.getRoleId();
                if (depRoleId2PostId.containsKey(depRoleId)) {
                    String postId = depRoleId2PostId.get(depRoleId);
                    // Post details are added once per post even when the user holds several dep
                    // roles under that post; for two rows D1/P and D2/P, P's list is added only
                    // for the first.
                    if (!postIds.contains(postId)) {
                        detailList.addAll(postIdToDetail.get(postId));
                        postIds.add(postId);
                    }
                }
                List<AuthorityDetail> depDetailList = depIdToDetail.get(depRoleId);
                // A null entry, which the inheritance step stores for rows with no granted
                // ancestor, is skipped.
                if (depDetailList != null) {
                    detailList.addAll(depDetailList);
                }
            }
        }
        return detailList;
    }

    /**
     * Create user role middle entity constraints
     *
     * @param groupIds custom role id
     * @param depRoleSubQuery dep role sub query
     * @param postIds post ids
     * @return restriction
     */
    private Restriction createUserRoleMiddleRestriction(Set<String> groupIds, SubQuery depRoleSubQuery, Set<String> postIds) {
        // Each present source adds one branch; an empty list of branches still produces an OR
        // object, whose empty child list getUsersHaveAuthority checks.
        List<Restriction> list = new ArrayList<>();
        if (depRoleSubQuery != null) {
            // The DEP branch ties roleId to the dep-role subquery and requires role type DEP, so a
            // custom role sharing an id is not matched.
            list.add(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", depRoleSubQuery),
                    RestrictionFactory.eq("roleType", RoleType.DEP)));
        }
        if (!groupIds.isEmpty()) {
            list.add(RestrictionFactory.and(RestrictionFactory.in("roleId", groupIds),
                    RestrictionFactory.eq("roleType", RoleType.CUSTOM)));
        }
        if (!postIds.isEmpty()) {
            // The post branch matches any middle row whose roleId is a dep role under one of the
            // posts; unlike the other branches it sets no roleType condition.
            list.add(RestrictionFactory.inQuery("roleId",
                    createDistinctSubQuery("id", DepRoleEntity.class, RestrictionFactory.in("postId", postIds))));
        }
        return RestrictionFactory.or(list);
    }

    @Override
    public void addUserToDepartmentAndPost(String userId, String departmentId, String postId) throws Exception {
        // Only nulls are rejected here; empty strings are allowed, which is how
        // addUserToDepartment and addUserToPost pass an empty post or department.
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }
        // Both ids must match exactly, so an empty postId finds the department's own position-less
        // relation row.
        List<DepRoleEntity> relationships = getSession().getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                .addRestriction(RestrictionFactory.eq("postId", postId)));
        if (relationships.size() == 0) {
            throw new IllegalArgumentException("No relationship between department and post");
        }
        // When several relation rows match, only the first is linked.
        DepRoleEntity relationship = relationships.get(0);
        List<UserRoleMiddleEntity> existRelationships = getSession().getUserRoleMiddleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", relationship.getId()))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        // An existing DEP link for this user and relation makes the call a silent no-op, so
        // repeated calls do not add duplicate rows or log again.
        if (existRelationships.size() > 0) {
            return;
        }
        // Each link gets a fresh UUID as its own id; the user and role ids are stored as given,
        // without checking that the user exists.
        UserRoleMiddleEntity userRoleMiddleEntity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId).roleType(RoleType.DEP).roleId(relationship.getId());
        getSession().getUserRoleMiddleDAO().add(userRoleMiddleEntity);
        FineLoggerFactory.getLogger().info("Added user(id={}) to department(id={}) and post(id={})", userId, departmentId, postId);
    }

    @Override
    public void batchAddUserToDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception {
        // Rejects null arguments and empty strings, so unlike the single-user version an empty
        // department or post id throws here.
        checkArgumentIllegal(userIds, departmentId, postId);
        DepRoleEntity relationship = getSession().getDepRoleDAO().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                .addRestriction(RestrictionFactory.eq("postId", postId)));

        if (relationship == null) {
            throw new IllegalArgumentException("No relationship between department and post");
        }

        // Projects only the userId column of every DEP link to this relation, which covers all
        // members, not just the requested users.
        List<Object> alreadyExistUserIds = getSession().getUserRoleMiddleDAO()
                .findInProjection(QueryFactory.create()
                                .addRestriction(RestrictionFactory.eq("roleId", relationship.getId()))
                                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)),
                        new String[] {"userId"});

        // skip users already related to this department and post
        if (!alreadyExistUserIds.isEmpty()) {
            for (Object id : alreadyExistUserIds) {
                // Removes from the caller's list, so callers must pass a modifiable list and will
                // see it shrink; List.remove(Object) drops one occurrence per existing member, and
                // ids repeated in the input that are not yet members get one row per occurrence.
                userIds.remove(GeneralUtils.objectToString(id));
            }
        }

        // One DAO add per remaining user, each with its own UUID and log line.
        for (String userId : userIds) {
            UserRoleMiddleEntity userRoleMiddleEntity = new UserRoleMiddleEntity()
                    .id(UUIDUtil.generate())
                    .userId(userId).roleType(RoleType.DEP).roleId(relationship.getId());
            getSession().getUserRoleMiddleDAO().add(userRoleMiddleEntity);
            FineLoggerFactory.getLogger().info("Added user(id={}) to department(id={}) and post(id={})", userId, departmentId, postId);
        }
    }

    @Override
    public void addUserToDepartment(String userId, String departmentId) throws Exception {
        addUserToDepartmentAndPost(userId, departmentId, "");
    }

    @Override
    public void addUserToPost(String userId, String postId) throws Exception {
        addUserToDepartmentAndPost(userId, "", postId);
    }

    @Override
    public void addUserToCustomRole(String userId, String customRoleId) throws Exception {
        // Null checks only; the custom role is not looked up, so a link to a nonexistent role can
        // be stored.
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (customRoleId == null) {
            throw new IllegalArgumentException("customRoleId is required");
        }
        List<UserRoleMiddleEntity> existRelationships = getSession().getUserRoleMiddleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        // An existing CUSTOM link makes the call a no-op, keeping the middle table free of
        // duplicates for single adds.
        if (existRelationships.size() > 0) {
            return;
        }

        UserRoleMiddleEntity userRoleMiddleEntity = new UserRoleMiddleEntity()
                .id(UUIDUtil.generate())
                .userId(userId).roleType(RoleType.CUSTOM).roleId(customRoleId);
        getSession().getUserRoleMiddleDAO().add(userRoleMiddleEntity);
        FineLoggerFactory.getLogger().info("Added user(id={}) to custom role(id={})", userId, customRoleId);
    }

    @Override
    public void batchAddUserToCustomRole(List<String> userIds, String customRoleId) throws Exception {
        // Null or empty-string role id and a null list throw before any query; an empty list
        // passes and adds nothing.
        checkArgumentIllegal(userIds, customRoleId);
        List<Object> alreadyExistUserIds = getSession().getUserRoleMiddleDAO()
                .findInProjection(QueryFactory.create()
                                .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)),
                        new String[] {"userId"});

        // skip users already in this custom role
        if (!alreadyExistUserIds.isEmpty()) {
            for (Object id : alreadyExistUserIds) {
                // Same in-place pruning of the caller's list as the department batch, with the
                // same one-occurrence-per-id behaviour.
                userIds.remove(GeneralUtils.objectToString(id));
            }
        }

        for (String userId : userIds) {
            UserRoleMiddleEntity userRoleMiddleEntity = new UserRoleMiddleEntity()
                    .id(UUIDUtil.generate())
                    .userId(userId).roleType(RoleType.CUSTOM).roleId(customRoleId);
            getSession().getUserRoleMiddleDAO().add(userRoleMiddleEntity);
            FineLoggerFactory.getLogger().info("to add user(id={}) to custom role(id={})", userId, customRoleId);
        }
    }

    @Override
    public void removeUserFromDepartmentAndPost(String userId, String departmentId, String postId) throws Exception {
        // As with adding, only nulls are rejected, letting removeUserFromDepartment and
        // removeUserFromPost pass an empty id.
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (departmentId == null || postId == null) {
            throw new IllegalArgumentException("departmentId and postId could not be null");
        }
        List<DepRoleEntity> relationships = getSession().getDepRoleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                .addRestriction(RestrictionFactory.eq("postId", postId)));
        // A missing relation throws, but a user who was never linked does not: the removal below
        // just matches nothing and the log line is still written.
        if (relationships.size() == 0) {
            throw new IllegalArgumentException("No relationship between department and post");
        }
        DepRoleEntity relationship = relationships.get(0);
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", relationship.getId()))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        FineLoggerFactory.getLogger().info("Removed user(id={}) from department(id={}) and post(id={})", userId, departmentId, postId);
    }

    @Override
    public void batchRemoveUserFromDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception {
        // Empty strings and nulls throw; the relation must exist before any removal is attempted.
        checkArgumentIllegal(userIds, departmentId, postId);
        DepRoleEntity relationship = getSession().getDepRoleDAO().findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("departmentId", departmentId))
                .addRestriction(RestrictionFactory.eq("postId", postId)));
        if (relationship == null) {
            throw new IllegalArgumentException("No relationship between department and post");
        }
        // The HashSet removes duplicate ids, and splitSet with 500 breaks the removal into several
        // queries with smaller IN lists instead of one list of every id.
        List<Set<String>> splitSet = CollectionUtil.splitSet(new HashSet<>(userIds), 500);
        for (Set<String> item : splitSet) {
            getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("roleId", relationship.getId()))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
                    .addRestriction(RestrictionFactory.in("userId", item)));
            // Logs every id of the chunk, whether or not it actually had a link.
            for (String userId : item) {
                FineLoggerFactory.getLogger().info("Removed user(id={}) from department(id={}) and post(id={})", userId, departmentId, postId);
            }
        }
    }

    @Override
    public void removeUserFromDepartment(String userId, String departmentId) throws Exception {
        // Empty post id targets the department's position-less relation row, not every post under
        // the department.
        removeUserFromDepartmentAndPost(userId, departmentId, "");
    }

    @Override
    public void removeUserFromPost(String userId, String postId) throws Exception {
        removeUserFromDepartmentAndPost(userId, "", postId);
    }

    @Override
    public void removeUserFromCustomRole(String userId, String customRoleId) throws Exception {
        // Null checks only; removing a non-member deletes nothing and still logs.
        if (userId == null) {
            throw new IllegalArgumentException("userId is required");
        }
        if (customRoleId == null) {
            throw new IllegalArgumentException("customRoleId is required");
        }
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                .addRestriction(RestrictionFactory.eq("userId", userId)));
        FineLoggerFactory.getLogger().info("Removed user(id={}) from custom role(id={})", userId, customRoleId);
    }

    @Override
    public void batchRemoveUserFromCustomRole(List<String> userIds, String customRoleId) throws Exception {
        checkArgumentIllegal(userIds, customRoleId);
        // Deduplicated and chunked like the department batch removal, with no existence check on
        // the role.
        List<Set<String>> splitSet = CollectionUtil.splitSet(new HashSet<>(userIds), 500);
        for (Set<String> item : splitSet) {
            getSession().getUserRoleMiddleDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                    .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
                    .addRestriction(RestrictionFactory.in("userId", item)));
            for (String userId : item) {
                FineLoggerFactory.getLogger().info("Removed user(id={}) from custom role(id={})", userId, customRoleId);
            }
        }
    }

    @Override
    public void add(User entity) throws Exception {
        // A null user is rejected; an id failing isValidString is replaced by a new UUID, and that
        // id is set on the passed entity so the caller can read it afterwards.
        if (entity == null) {
            throw new IllegalArgumentException("User could not be null");
        }
        if (!isValidString(entity.getId())) {
            entity.setId(UUIDUtil.generate());
        }
        // Both aliases are always recomputed from the names, overwriting any alias the caller set;
        // update does the same.
        entity.realAlias(AliasUtils.getAlias(entity.getRealName()));
        entity.userAlias(AliasUtils.getAlias(entity.getUserName()));
        getSession().getUserDAO().add(EntityConvertUtil.toUserEntity(entity));
    }

    @Override
    public User getById(String id) throws Exception {
        // A missing id gives a null entity, and the null check below relies on toUser returning
        // null for it so the extra-property query is skipped.
        UserEntity userEntity = getSession().getUserDAO().getById(id);
        User user = EntityConvertUtil.toUser(userEntity);
        if (user != null) {
            // Only properties of type UserPropertyType.TYPE related to this user are attached, the
            // same rows used for product types and password data.
            List<ExtraPropertyEntity> propertyEntityList =
                    getSession().getExtraPropertyDAO().find(QueryFactory.create()
                            .addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                            .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
            putUserExtraProperties(user, propertyEntityList);
            FineLoggerFactory.getLogger().debug("Found user by id (id={})", id);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find user by id (id={})", id);
        }
        return user;
    }

    @Override
    public void update(User entity) throws Exception {
        // Unlike add, there is no null check or id generation; the entity must already carry the
        // id to update.
        entity.realAlias(AliasUtils.getAlias(entity.getRealName()));
        entity.userAlias(AliasUtils.getAlias(entity.getUserName()));
        getSession().getUserDAO().update(EntityConvertUtil.toUserEntity(entity));
    }

    @Override
    public void update(Map<String, Object> attributes, QueryCondition condition) throws Exception {
        // Attributes and condition go to the DAO as given, without the column-name translation the
        // finders apply.
        getSession().getUserDAO().update(attributes, condition);
    }

    @Override
    public void remove(String id) throws Exception {
        // Dependent rows go first: memberships, then grants where the user is the role (role type
        // USER), then extra properties, and finally the user row.
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("userId", id)));
        getSession().getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", id))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.USER)));
        getSession().getExtraPropertyDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("relatedId", id))
                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        getSession().getUserDAO().remove(id);
        FineLoggerFactory.getLogger().info("Removed user by id (id={})", id);
    }

    @Override
    public void remove(QueryCondition condition) throws Exception {
        // The translated condition drives all four deletions so they cover the same users.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The subquery re-reads matching user ids from the user table, so the user rows must be
        // removed last or the dependent deletes would match nothing.
        SubQuery subQuery = createDistinctSubQuery("id", UserEntity.class, qc.getRestriction());
        getSession().getUserRoleMiddleDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("userId", subQuery)));
        getSession().getAuthorityDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.inQuery("roleId", subQuery))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.USER)));
        getSession().getExtraPropertyDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.inQuery("relatedId", subQuery))
                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        // When the condition carries no valid restriction, an id-not-null restriction is added
        // before the user removal, giving the DAO an explicit restriction that every stored user
        // satisfies.
        if (!qc.isRestrictionValid()) {
            qc.addRestriction(RestrictionFactory.neq("id", null));
        }
        getSession().getUserDAO().remove(qc);
        FineLoggerFactory.getLogger().info("Removed user by query condition (condition={})", qc);
    }

    @Override
    public List<User> find(QueryCondition condition) throws Exception {
        // Translated like every finder; a null condition becomes an empty one and returns all
        // users.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        List<User> users = findUserByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by query condition (condition={})", users.size(), condition);
        return users;
    }

    @Override
    public User findOne(QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Extra properties are loaded only when a user was found, mirroring getById.
        UserEntity userEntity = getSession().getUserDAO().findOne(qc);
        User user = EntityConvertUtil.toUser(userEntity);
        if (user != null) {
            List<ExtraPropertyEntity> propertyEntityList =
                    getSession().getExtraPropertyDAO().find(QueryFactory.create()
                            .addRestriction(RestrictionFactory.eq("relatedId", user.getId()))
                            .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
            putUserExtraProperties(user, propertyEntityList);
            FineLoggerFactory.getLogger().debug("Found user by condition {}", condition);
        } else {
            FineLoggerFactory.getLogger().debug("Could not find user by condition {}", condition);
        }
        return user;
    }

    @Override
    public DataList<User> findWithTotalCount(QueryCondition condition) throws Exception {
        // Same translation, then a paged list carrying the total count of all matches.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by query condition (condition={}) total count {}", result.getList().size(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findByUserProductType(UserProductTypeKey typeKey,
                                                boolean isTypeKeyStrict,
                                                QueryCondition condition) throws Exception {
        // A null key throws; the strict flag chooses between an exact name match and a prefix
        // match on the property name.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Keeps users whose id is among the relatedIds of their product-type property rows.
        qc.addRestriction(RestrictionFactory.inQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));

        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by typeKey ({}) and query condition (condition={}) total count {}", result.getList().size(), typeKey.getKey(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findBetweenUserProductTypes(UserProductTypeKey typeKey,
                                                      List<UserProductTypeKey> excludeTypeKeys,
                                                      QueryCondition condition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKeys should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The helper returns a finished restriction rather than a subquery, so it is appended
        // directly; it already contains its own in and not-in parts.
        qc.addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys));
        return findUserWithTotalCountByEntityCondition(qc);
    }

    @Override
    public void addUserProductType(String userId,
                                   UserProductTypeKey typeKey) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        // The user must exist; no check for an existing row with the same key is made, so adding
        // the same type twice stores two rows.
        UserEntity userEntity = getSession().getUserDAO().getById(userId);
        if (userEntity == null) {
            throw new IllegalArgumentException("User with id " + userId + " not exist");
        }
        getSession().getExtraPropertyDAO().add(new ExtraPropertyEntity().id(UUIDUtil.generate())
                .name(typeKey.getKey())
                .relatedId(userId).type(UserPropertyType.TYPE));
        FineLoggerFactory.getLogger().info("Added user {} to product type {}", userId, typeKey);
    }

    @Override
    public void batchAddUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception {
        checkArgumentIllegal(userIds, typeKey);
        // Each user is checked just before its row is added, so an unknown id part-way through
        // throws after earlier users in the list were already given the type.
        for (String id : userIds) {
            UserEntity userEntity = getSession().getUserDAO().getById(id);
            if (userEntity == null) {
                throw new IllegalArgumentException("User with id " + id + " not exist");
            }
            getSession().getExtraPropertyDAO().add(new ExtraPropertyEntity().id(UUIDUtil.generate())
                    .name(typeKey.getKey())
                    .relatedId(id).type(UserPropertyType.TYPE));
            FineLoggerFactory.getLogger().info("Added user {} to product type {}", id, typeKey);
        }
    }

    @Override
    public void addPasswordChangeTime(String userId, PasswordChangeTimeKey typeKey, Date passwordChangeTime) throws Exception {
        // The date is stored as its epoch milliseconds in text; a null date removes the stored
        // time and adds nothing.
        String value = passwordChangeTime != null ? String.valueOf(passwordChangeTime.getTime()) : null;
        addUserPasswordExtendProperty(userId, typeKey, value);
        FineLoggerFactory.getLogger().info("Added user {} to change password time {}", userId, value);
    }

    @Override
    public void updatePasswordHistoryList(String userId, PasswordHistoryListKey typeKey, List<String> passwordHistoryList) throws Exception {
        // The history entries are joined into one value using "-_-" as the separator; a null list
        // clears the stored history.
        String value = passwordHistoryList != null ? StringUtils.join("-_-", passwordHistoryList.toArray(new String[0])) : null;
        addUserPasswordExtendProperty(userId, typeKey, value);
        FineLoggerFactory.getLogger().info("Added user {} to change password list", userId);
    }

    @Override
    public void removeUserProductType(String userId, UserProductTypeKey typeKey) throws Exception {
        // Defaults to strict matching, so only the property whose name equals the key is removed.
        removeUserProductType(userId, typeKey, true);
    }

    @Override
    public void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception {
        batchRemoveUserProductType(userIds, typeKey, true);
    }

    /**
     * Non-strict removal uses a prefix match and also deletes every product type whose name starts
     * with the key.
     */
    @Override
    public void removeUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (userId == null) {
            throw new IllegalArgumentException("userId should not be null");
        }
        getSession().getExtraPropertyDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("relatedId", userId))
                .addRestriction(!isTypeKeyStrict ? RestrictionFactory.startWith("name", typeKey.getKey()) :
                        RestrictionFactory.eq("name", typeKey.getKey()))
                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        FineLoggerFactory.getLogger().info("Removed user {} from product type {}", userId, typeKey);
    }

    @Override
    public void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey, boolean isTypeKeyStrict) throws Exception {
        checkArgumentIllegal(userIds, typeKey);
        // Deduplicated and removed in chunks split by the 500 argument, with the strict flag
        // applied to each chunk.
        List<Set<String>> splitSet = CollectionUtil.splitSet(new HashSet<>(userIds), 500);
        for (Set<String> item : splitSet) {
            getSession().getExtraPropertyDAO().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("relatedId", item))
                    .addRestriction(!isTypeKeyStrict ? RestrictionFactory.startWith("name", typeKey.getKey()) :
                            RestrictionFactory.eq("name", typeKey.getKey()))
                    .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
            for (String userId : item) {
                FineLoggerFactory.getLogger().info("Removed user {} from product type {}", userId, typeKey);
            }
        }
    }

    @Override
    public DataList<User> findNotOfDepartmentOrPost(String departmentId, String postId, QueryCondition condition) throws Exception {
        // Mirror of findByDepartmentAndPost using not-in, including the exception when no relation
        // matches and the unfiltered result when both ids are null.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        if (departmentId != null || postId != null) {
            List<DepRoleEntity> depRoles = findDepRoleEntity(departmentId, postId);
            if (depRoles.isEmpty()) {
                throw new Exception("can't find depRole by departmentId: " + departmentId + " postId: " + postId);
            }
            qc.addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRolesUserIdSubQuery(depRoles)));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by not of department or post (departmentId={},postId={},condition={}) total count {}",
                result.getList().size(), departmentId, postId, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findByDepRoleAndCustomRole(Set<String> depRoleIds, String customRoleId, boolean lookFor, QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // A null custom role id leaves the custom-role side unfiltered.
        if (customRoleId != null) {
            qc.addRestriction(RestrictionFactory.inQuery("id", createCustomRoleUserIdSubQuery(customRoleId)));
        }
        // An empty or null set builds a subquery restricted to roleId in an empty set, so the only
        // users this side can add are those admitted by the lookFor branch.
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        // With lookFor true, users with no DEP link at all are added to the members of the given
        // dep roles; without it only the members are kept.
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and customRoleId (customRoleId={},containsNoDepRoleUser={},condition={}) total count {}",
                result.getList().size(), customRoleId, lookFor, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findInDepRoleAndNotOfCustomRole(Set<String> depRoleIds, String customRoleId, boolean lookFor, QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Same shape as findByDepRoleAndCustomRole except members of the custom role are excluded.
        if (customRoleId != null) {
            qc.addRestriction(RestrictionFactory.notInQuery("id", createCustomRoleUserIdSubQuery(customRoleId)));
        }
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and not of customRoleId (customRoleId={},containsNoDepRoleUser={},condition={}) total count {}",
                result.getList().size(), customRoleId, lookFor, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findByDepRoleAndUserProductType(Set<String> depRoleIds,
                                                          boolean lookFor,
                                                          UserProductTypeKey typeKey,
                                                          boolean isTypeKeyStrict,
                                                          QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // A null type key leaves the product-type side unfiltered; the dep-role side follows the
        // same lookFor rule as the other dep-role finders.
        if (typeKey != null) {
            qc.addRestriction(RestrictionFactory.inQuery("id",
                    createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));
        }
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and typeKey (typeKey={},containsNoDepRoleUser={},isTypeKeyStrict={},condition={}) total count {}",
                result.getList().size(), typeKey, lookFor, isTypeKeyStrict, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findInDepRoleAndNotOfUserProductType(Set<String> depRoleIds,
                                                               boolean lookFor,
                                                               UserProductTypeKey typeKey,
                                                               boolean isTypeKeyStrict,
                                                               QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Users holding the type are excluded here, the inverse of
        // findByDepRoleAndUserProductType.
        if (typeKey != null) {
            qc.addRestriction(RestrictionFactory.notInQuery("id",
                    createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));
        }
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole and not of typeKey (typeKey={},containsNoDepRoleUser={},isTypeKeyStrict={},condition={}) total count {}",
                result.getList().size(), typeKey, lookFor, isTypeKeyStrict, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findNotOfCustomRole(String customRoleId, QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Excludes users with a CUSTOM link to this role; users with no links at all are kept.
        qc.addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery(customRoleId, RoleType.CUSTOM)));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users not of custom role (customRoleId={},condition={}) total count {}", result.getList().size(), customRoleId, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findNotOfUserProductType(UserProductTypeKey typeKey,
                                                   boolean isTypeKeyStrict,
                                                   QueryCondition condition) throws Exception {
        // A null key throws before the condition is touched.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        qc.addRestriction(RestrictionFactory.notInQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, isTypeKeyStrict)));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users not of typeKey ({}) and query condition (condition={}) total count {}",
                result.getList().size(), typeKey.getKey(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findStandAlongUser(QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The subquery has no restriction, so it selects every userId with any middle row; users
        // with no DEP or CUSTOM link at all remain.
        qc.addRestriction((RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} stand-along users with query condition (condition={}) total count {}",
                result.getList().size(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findStandAlongUserWithProductType(UserProductTypeKey typeKey,
                                                            QueryCondition condition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Prefix matching is always used here, so sub-types of the key also count as holding it.
        qc.addRestriction(RestrictionFactory.inQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, false)))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));
        return findUserWithTotalCountByEntityCondition(qc);
    }

    @Override
    public DataList<User> findStandAlongUserNotOfProductType(UserProductTypeKey typeKey,
                                                             QueryCondition condition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Stand-alone users that hold neither the type nor any of its prefixed sub-types.
        qc.addRestriction(RestrictionFactory.notInQuery("id", createUserIdSetByProductionTypeSubQuery(typeKey, false)))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));
        return findUserWithTotalCountByEntityCondition(qc);
    }

    @Override
    public DataList<User> findNoDepRoleUser(QueryCondition condition) throws Exception {
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Only DEP links are considered, so users who belong solely to custom roles are still
        // returned.
        qc.addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery()));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} not dep role users with query condition (condition={}) total count {}",
                result.getList().size(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findUserOfDepRoleAndStandAlong(Set<String> depRoleIds, QueryCondition condition) throws Exception {
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Either a member of the given dep roles (or their children, per
        // createDepRolesUserIdSubQuery) or a user with no membership of any kind.
        qc.addRestriction(
                RestrictionFactory.or(RestrictionFactory.inQuery("id", depRolesId),
                        RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} dep role or stand-along users with query condition (condition={}) total count {}",
                result.getList().size(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findUserOfCustomRoleAndStandAlong(Set<String> customRoleIds, QueryCondition condition) throws Exception {
        SubQuery customRolesId = createCustomRolesUserIdSubQuery(customRoleIds);
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // Same OR as the dep-role variant but with members of the given custom roles; an empty or
        // null set leaves only the stand-alone users.
        qc.addRestriction(
                RestrictionFactory.or(RestrictionFactory.inQuery("id", customRolesId),
                        RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery())));
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} custom role or stand-along users with query condition (condition={}) total count {}",
                result.getList().size(), condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findInDepRole(Set<String> depRoleIds, boolean lookFor, QueryCondition condition) throws Exception {
        // Only dep-role membership filters here; lookFor adds users that have no DEP link.
        QueryCondition qc = toUserEntityQueryCondition(condition);
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        DataList<User> result = findUserWithTotalCountByEntityCondition(qc);
        FineLoggerFactory.getLogger().debug("Found {} users by depRole (containsNoDepRoleUser={},condition={}) total count {}",
                result.getList().size(), lookFor, condition, result.getTotalCount());
        return result;
    }

    @Override
    public DataList<User> findStandAlongUserAndBetweenProductTypes(UserProductTypeKey typeKey,
                                                                   List<UserProductTypeKey> excludeTypeKeys,
                                                                   QueryCondition condition) throws Exception {
        // Both the key and the exclusion list must be non-null; an empty exclusion list is
        // allowed.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The product-type restriction and the no-membership restriction are ANDed onto the
        // caller's condition.
        qc.addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys))
                .addRestriction(RestrictionFactory.notInQuery("id", createHaveDepRoleOrCustomRoleUserIdSubQuery()));
        return findUserWithTotalCountByEntityCondition(qc);
    }

    @Override
    public DataList<User> findInDepRoleAndBetweenUserProductTypes(Set<String> depRoleIds,
                                                                  boolean lookFor,
                                                                  UserProductTypeKey typeKey,
                                                                  List<UserProductTypeKey> excludeTypeKeys,
                                                                  QueryCondition condition) throws Exception {
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        if (excludeTypeKeys == null) {
            throw new IllegalArgumentException("excludeTypeKey should not be null");
        }
        QueryCondition qc = toUserEntityQueryCondition(condition);
        // The type window is applied before the dep-role side, and both are ANDed onto the same
        // condition.
        qc.addRestriction(createUserIdSetBetweenProductionTypeSubQuery(typeKey, excludeTypeKeys));
        SubQuery depRolesId = createDepRolesUserIdSubQuery(depRoleIds);
        if (lookFor) {
            qc.addRestriction(RestrictionFactory.or(
                    RestrictionFactory.inQuery("id", depRolesId),
                    RestrictionFactory.notInQuery("id", createHaveDepRoleUserIdSubQuery())
            ));
        } else {
            qc.addRestriction(RestrictionFactory.inQuery("id", depRolesId));
        }
        return findUserWithTotalCountByEntityCondition(qc);
    }

    @Override
    public String getIdByUsername(String username) throws Exception {
        // A null name returns null without a query; the match on userName is exact.
        if (username == null) {
            return null;
        }
        List<Object> list = getSession().getUserDAO()
                .findInProjection(QueryFactory.create()
                        .addRestriction(RestrictionFactory.eq("userName", username)), new String[] {"id"});
        if (list.isEmpty()) {
            return null;
        }
        // Only the id column is projected; when several rows share the name, the first returned is
        // used.
        return (String)list.get(0);
    }

    @Override
    public boolean isUserInCustomRole(String userId, String customRoleId) throws Exception {
        // Null ids answer false instead of throwing.
        if (userId == null || customRoleId == null) {
            return false;
        }
        // A count above zero of CUSTOM links for the pair means membership; DEP links with the
        // same roleId do not count.
        return getSession().getUserRoleMiddleDAO().count(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId))
                .addRestriction(RestrictionFactory.eq("roleId", customRoleId))
                .addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))) > 0;
    }

    @Override
    public List<ExtraProperty> findUserExtraProperty(QueryCondition condition) throws Exception {
        // The condition is passed untranslated, so it must already use extra-property column
        // names; a null DAO result becomes an empty list.
        List<ExtraPropertyEntity> find = getSession().getExtraPropertyDAO().find(condition);
        if (find == null) {
            return new ArrayList<>();
        }
        return CollectionUtil.map(find, new CollectionUtil.MapIteratee<ExtraPropertyEntity, ExtraProperty>() {
            @Override
            public ExtraProperty convert(ExtraPropertyEntity item) {
                return EntityConvertUtil.toExtraProperty(item);
            }
        });
    }

    @Override
    public void updateUserExtraProperty(ExtraProperty property) throws Exception {
        // The property is converted and updated as given; its id must identify an existing row.
        ExtraPropertyEntity extraPropertyEntity = EntityConvertUtil.toExtraPropertyEntity(property);
        getSession().getExtraPropertyDAO().update(extraPropertyEntity);
    }

    @Override
    public long getUserCount(QueryCondition condition) throws Exception {
        // The count uses the translated condition, so the same condition gives matching counts in
        // find and getUserCount.
        return getSession().getUserDAO().count(toUserEntityQueryCondition(condition));
    }

    @Override
    public void refreshAlias(QueryCondition condition) throws Exception {
        // The condition is used untranslated; each matching user is updated in its own DAO call
        // after both aliases are recomputed from the current names.
        List<UserEntity> find = getSession().getUserDAO().find(condition);
        for (UserEntity entity : find) {
            entity.userAlias(AliasUtils.getAlias(entity.getUserName())).realAlias(AliasUtils.getAlias(entity.getRealName()));
            getSession().getUserDAO().update(entity);
        }
    }

    /**
     * Converts query conditions to the corresponding user entity condition implementation, only for internal use
     *
     * @param qc query conditions
     * @return {@code QueryCondition} userEntity query criteria
     */
    private QueryCondition toUserEntityQueryCondition(QueryCondition qc) {
        // Column names in the caller's restrictions are renamed through USER_MAPPER's map; a null
        // condition becomes an empty one so callers can always append restrictions.
        return qc != null ? qc.convertRestrictionColumnNames(EntityMapper.USER_MAPPER.getMap()) : QueryFactory.create();
    }

    /**
     * User roles in collection of middle entities
     *
     * @param roleIds role Id collection
     * @return {@code List<UserRoleMiddleEntity>} user roles in collections of middle entities
     * @throws Exception anomalies that may occur
     */
    private List<UserRoleMiddleEntity> findUserRoleMiddleEntity(Set<String> roleIds) throws Exception {
        // Matches any role type, so DEP and CUSTOM rows sharing an id are both returned.
        return getSession().getUserRoleMiddleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("roleId", roleIds)));
    }

    /**
     * User role in intermediate entities
     *
     * @param roleId role id
     * @return {@code List<UserRoleMiddleEntity>} role in an intermediate entity
     * @throws Exception anomalies that may occur
     *
     */
    private List<UserRoleMiddleEntity> findUserRoleMiddleEntity(String roleId) throws Exception {
        // Single-id form of the lookup above, likewise without a role type filter.
        return getSession().getUserRoleMiddleDAO().find(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("roleId", roleId)));
    }

    /**
     * Build the "get user id under the" department role "query into the query"
     *
     * @param depRoleIds department roles id
     * @throws Exception anomalies that may occur
     * @return SubQuery
     */
    private SubQuery createDepRolesUserIdSubQuery(Set<String> depRoleIds) throws Exception {
        // Builds a distinct-userId subquery over the middle table whose restriction ORs one entry
        // per requested dep role.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct")); // select distinct userId from user_role
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        // An empty or null set still gets a restriction, an IN over an empty set, so the subquery
        // never runs without a restriction.
        if (depRoleIds == null || depRoleIds.isEmpty()) {
            subQuery.setRestriction(RestrictionFactory.in("roleId", new HashSet<>()));
        } else {
            List<Restriction> restrictionList = new ArrayList<>();
            for (String id : depRoleIds) {
                SubQuery depRoles = subQueryAllChildIdsByDepRoleId(id, true);
                if (depRoles != null) {
                    // roleId in the ids of the department role and its children, with roleType DEP
                    restrictionList.add(RestrictionFactory.and(RestrictionFactory.inQuery("roleId", depRoles), RestrictionFactory.eq("roleType", RoleType.DEP)));
                } else {
                    // roleId equals the given id
                    restrictionList.add(RestrictionFactory.eq("roleId", id));
                }
            }
            subQuery.setRestriction(RestrictionFactory.or(restrictionList));
        }
        return subQuery;
    }

    /**
     * Build the "acquisition to have departments the role of the people query id" into the query statement
     *
     * @param depRoles department roles
     * @return SubQuery
     */
    private SubQuery createHaveDepRolesUserIdSubQuery(List<DepRoleEntity> depRoles) throws Exception {
        // The dep-role entities are reduced to their ids for the IN restriction.
        Set<String> ids = CollectionUtil.mapToSet(depRoles, new CollectionUtil.MapIteratee<DepRoleEntity, String>() {
            @Override
            public String convert(DepRoleEntity item) throws Exception {
                return item.getId();
            }
        });
        // Starts from the shared unrestricted builder and replaces its restriction, so the result
        // selects userIds of DEP links to exactly these dep roles, without child roles.
        SubQuery subQuery = createHaveDepRoleOrCustomRoleUserIdSubQuery();
        Restriction restriction = RestrictionFactory.and(
                RestrictionFactory.in("roleId", ids),
                RestrictionFactory.eq("roleType", RoleType.DEP));
        subQuery.setRestriction(restriction);
        return subQuery;
    }

    /**
     * Build the "get user id under the" custom user group role "query into the query
     *
     * @param customRoleIds user group role id
     * @return SubQuery
     */
    private SubQuery createCustomRolesUserIdSubQuery(Set<String> customRoleIds) {
        // Same distinct-userId shape as createDepRolesUserIdSubQuery, but without child expansion.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct")); // select distinct userId from user_role
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        if (customRoleIds == null || customRoleIds.isEmpty()) {
            // roleId in an empty set
            subQuery.setRestriction(RestrictionFactory.in("roleId", new HashSet<>()));
        } else {
            // select distinct userId from user_role where roleId in (id1, id2, ...) and roleType = 'CUSTOM'
            Restriction restriction = RestrictionFactory.and(
                    RestrictionFactory.in("roleId", customRoleIds),
                    RestrictionFactory.eq("roleType", RoleType.CUSTOM));
            subQuery.setRestriction(restriction);
        }
        return subQuery;
    }

    /**
     * Build the get user ID under the user group role query into the query
     *
     * @param customRoleId user group role id
     * @return SubQuery
     */
    private SubQuery createCustomRoleUserIdSubQuery(String customRoleId) {
        // Selects members of one custom role; the id is used as given, and a null id is not
        // checked here.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct")); //  select distinct userId from user_role
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        Restriction restriction = RestrictionFactory.and(
                RestrictionFactory.eq("roleId", customRoleId),
                RestrictionFactory.eq("roleType", RoleType.CUSTOM));
        subQuery.setRestriction(restriction);
        return subQuery;
    }

    /**
     * Build the "get user id under the" department role "query into the query
     *
     * @return SubQuery
     */
    private SubQuery createHaveDepRoleUserIdSubQuery() {
        // Selects every user with at least one DEP link, used to find users outside all
        // departments.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct")); // select distinct userId from user_role
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        subQuery.setRestriction(RestrictionFactory.eq("roleType", RoleType.DEP));
        return subQuery;
    }

    /**
     * Acquisition has the department roles and user group role under the user id in the sub query
     *
     * @return SubQuery
     */
    private static SubQuery createHaveDepRoleOrCustomRoleUserIdSubQuery() {
        // Each call creates a new subquery, so callers that set a restriction on it do not affect
        // other callers.
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct"));  // select distinct userId from user_role
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        return subQuery;
    }

    /**
     * For obtaining information in user id role id and queries for the role type
     *
     * @param roleId role id
     * @param type role type
     * @return SubQuery
     */
    private static SubQuery createHaveDepRoleOrCustomRoleUserIdSubQuery(String roleId, RoleType type) {
        // Narrows the unrestricted builder to one role id and one role type.
        SubQuery subQuery = createHaveDepRoleOrCustomRoleUserIdSubQuery();
        Restriction restriction = RestrictionFactory.and(RestrictionFactory.eq("roleId", roleId), RestrictionFactory.eq("roleType", type));
        subQuery.setRestriction(restriction);
        return subQuery;
    }

    /**
     * Built according to a set of id in sub query related to the user's id
     *
     * @param typeKey product type key
     * @param isTypeKeyStrict whether the name must equal the key instead of starting with it
     * @return SubQuery
     */
    private static SubQuery createUserIdSetByProductionTypeSubQuery(UserProductTypeKey typeKey, boolean isTypeKeyStrict) {
        // The type condition is always present; the name condition is exact when strict and a
        // prefix match otherwise.
        QueryCondition qc = QueryFactory.create().addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE));
        if (isTypeKeyStrict) {
            qc.addRestriction(RestrictionFactory.eq("name", typeKey.getKey()));
        } else {
            qc.addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()));
        }
        SubQuery subQuery = new SubQuery();
        // Selects distinct relatedId, which for these rows is the user id compared against user
        // ids by the callers.
        subQuery.setColumn(new DataColumn("relatedId", "distinct")); // select distinct relatedId from extra_property
        subQuery.setEntityClass(ExtraPropertyEntity.class);
        subQuery.setRestriction(qc.getRestriction());
        return subQuery;
    }

    /**
     * There are both type id and not under under the id set in the sub query
     *
     * @param typeKey type key
     * @param excludeTypeKeys exclude type key
     * @return Restriction
     */
    private static Restriction createUserIdSetBetweenProductionTypeSubQuery(UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys) {
        // There are both type id and not under under the id set in the sub query
        List<Restriction> restrictionList = new ArrayList<>();
        // When typeKey is the root key no inclusion filter is added, so every user is in range and
        // only the exclusions narrow it.
        if (!UserProductTypeKey.KEY.getKey().equals(typeKey.getKey())) {
            // 添加一个typeKey限制
            QueryCondition qc1 = QueryFactory.create();
            qc1.addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()));
            qc1.addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE));
            SubQuery subQuery1 = new SubQuery();
            subQuery1.setColumn(new DataColumn("relatedId", "distinct"));
            subQuery1.setEntityClass(ExtraPropertyEntity.class);
            subQuery1.setRestriction(qc1.getRestriction());
            restrictionList.add(RestrictionFactory.inQuery("id", subQuery1));
        }
        // Each exclusion key must start with typeKey's key; any other key is logged and ignored.
        // For typeKey T with exclusions T1, which starts with T, and X, which does not, the result
        // is users holding a T-prefixed type and no T1-prefixed type, and X is dropped.
        for (UserProductTypeKey excludeTypeKey : excludeTypeKeys) {
            if (!excludeTypeKey.getKey().startsWith(typeKey.getKey())) {
                FineLoggerFactory.getLogger().error("excludeTypeKey must be subtype of typeKey");
                continue;
            }
            QueryCondition qc = QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))
                    .addRestriction(RestrictionFactory.startWith("name", excludeTypeKey.getKey()));
            SubQuery subQuery = new SubQuery();
            subQuery.setColumn(new DataColumn("relatedId", "distinct"));
            subQuery.setEntityClass(ExtraPropertyEntity.class);
            subQuery.setRestriction(qc.getRestriction());
            restrictionList.add(RestrictionFactory.notInQuery("id", subQuery));
        }
        // ANDs all parts; with the root key and no valid exclusions the list is empty.
        return RestrictionFactory.and(restrictionList);
    }

    /**
     * Validation parameters
     *
     * @param args parameters
     *
     */
    private static void checkArgumentIllegal(Object... args) {
        // Strings are checked for emptiness first; a null fails the instanceof test and is caught
        // by the second check, while collections and keys are only null-checked, so an empty list
        // passes.
        for (Object arg : args) {
            if (arg instanceof String && StringUtils.isEmpty((String) arg)) {
                throw new IllegalArgumentException("String argument could not be empty");
            }
            if (arg == null) {
                throw new IllegalArgumentException("Argument could not be null");
            }
        }
    }

    /**
     * Increase or decrease the corresponding user password extension properties according to password extension property key
     *
     * @param userId the user ID
     * @param typeKey password extension property key
     * @param value extend the attribute value, if the value is null the property is only deleted
     * @throws Exception anomalies that may occur
     */
    private void addUserPasswordExtendProperty(String userId, ExtendPropertyKey typeKey, String value) throws Exception {
        // A null key throws before anything is removed.
        if (typeKey == null) {
            throw new IllegalArgumentException("typeKey should not be null");
        }
        // delete specific extra property by typeKey
        getSession().getExtraPropertyDAO().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("relatedId", userId))
                .addRestriction(RestrictionFactory.startWith("name", typeKey.getKey()))
                .addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE)));
        // Existing values are removed first so at most the new row remains for this key; with a
        // null value the call only deletes. The removal uses a prefix match, so properties whose
        // names extend the key are removed as well.
        if (value != null) {
            getSession().getExtraPropertyDAO().add(new ExtraPropertyEntity().id(UUIDUtil.generate())
                    .name(typeKey.getKey())
                    .relatedId(userId).type(UserPropertyType.TYPE)
                    .value(value));
        }
    }
}
