/*
 * Answers grade-authority lookups over dep roles, custom roles and users, and narrows user,
 * department and role queries to what a given manager may manage. The generic lookups read the
 * entity kind from a roleType equality restriction (getRoleType). They strip that restriction and
 * rename columns (filterQueryCondition), query the matching session DAO and wrap each row in a
 * GradeAuthority. Manager scoping starts from the manager's memberships and reads ACCEPT and
 * REJECT grant rows for the manager and for each membership through classifyUserManagedRole. The
 * create*AcceptAndRejectRestriction helpers turn those rows into restrictions, which the
 * createManaged*SubQuery methods OR into one distinct-id subquery. The user lookups add that
 * subquery to the caller's condition and hand it to the personnel controller's user controller.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.UserEntity;
import com.fr.decision.authority.entity.UserRoleMiddleEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.authority.util.EntityMapper;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.RestrictionType;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Its own fields are the constant AUTH_TYPE and the injected personnelController; DAO access goes
 * through getSession(), supplied by the base class.
 */
public class GradeAuthorityControllerImpl extends BaseExternalAuthorityController<GradeAuthority> implements GradeAuthorityController {
    /**
     * Value matched against the authorityEntityType column of grant rows; classifyUserManagedRole
     * reads it through getAuthorityEntityType, so rows stored under another value are never seen
     * here.
     */
    public static final int AUTH_TYPE = 1;
    /**
     * Supplies the user, department and custom-role controllers; the manager-scoped lookups only
     * build a condition and then delegate to them.
     */
    private PersonnelController personnelController;

    /**
     * Used both to filter grant rows in classifyUserManagedRole and to tag the REJECT placeholder
     * departments built by findManagerDepartmentsWithFake.
     */
    protected AuthorityType getAuthorityType() {
        return AuthorizeAuthorityType.TYPE;
    }

    /**
     * personnelController is stored as given and must be non-null for every delegating lookup and
     * for findManagerDepartmentsWithFake.
     */
    public GradeAuthorityControllerImpl(ControllerSession session, PersonnelController personnelController) {
        super(session);
        this.personnelController = personnelController;
    }

    /**
     * classifyUserManagedRole calls this method rather than reading AUTH_TYPE, so a subclass
     * override changes which grant rows count.
     */
    @Override
    public int getAuthorityEntityType() {
        return AUTH_TYPE;
    }

    /**
     * Only a dep role without a post has children; any other id, or an unknown one, yields an
     * empty list. The root's children are dep roles with an empty fullPath, excluding the root
     * itself. Any other parent's children are dep roles whose fullPath is, or ends with "-_-" and,
     * the parent's department id; for example, d2 matches "d2" and "a-_-d2" but not "xd2". Any roleType
     * in queryCondition is ignored and DEP is forced. queryCondition must carry a restriction,
     * because filterQueryCondition reads it without checks.
     */
    @Override
    public List<GradeAuthority> findChildren(String parentId, QueryCondition queryCondition) throws Exception {
        DepRoleEntity depRole = getSession().getDepRoleDAO().getById(parentId);
        List<DepRoleEntity> list;

        // Only the exact empty string passes, so a dep role whose postId is null is treated like
        // one with a post and also gets an empty list.
        if (depRole == null || !"".equals(depRole.getPostId())) {
            FineLoggerFactory.getLogger().debug("Could not find children grade authority of {} by query condition (condition={})", parentId, queryCondition);
            return new ArrayList<GradeAuthority>();
        }

        // filterQueryCondition builds a fresh condition with dep-role column names, and the tree
        // restriction is added to that, not to the caller's condition object.
        if ("decision-dep-role-root".equals(parentId)) {
            list = getSession().getDepRoleDAO().find(filterQueryCondition(RoleType.DEP, queryCondition).addRestriction(RestrictionFactory.and(RestrictionFactory.eq("fullPath", ""), RestrictionFactory.neq("id", "decision-dep-role-root"))));
        } else {
            // The eq branch covers children of a top-level department, whose fullPath is just that
            // id, such as "d1"; the endWith branch covers deeper ones, such as "d1-_-d2" for a
            // parent in department d2.
            list = getSession().getDepRoleDAO().find(filterQueryCondition(RoleType.DEP, queryCondition).addRestriction(RestrictionFactory.or(RestrictionFactory.eq("fullPath", depRole.getDepartmentId()), RestrictionFactory.endWith("fullPath", "-_-" + depRole.getDepartmentId()))));
        }

        // Skip, count and sort were copied from the caller's condition by filterQueryCondition, so
        // the DAO has already paged and ordered these rows.
        List<GradeAuthority> result = CollectionUtil.map(list, new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
            @Override
            public GradeAuthority convert(DepRoleEntity it) throws Exception {
                return new GradeAuthority().roleType(RoleType.DEP).depRole(EntityConvertUtil.toDepRole(it));
            }
        });

        FineLoggerFactory.getLogger().debug("Found {} children grade authority of {} by query condition (condition={})", result.size(), parentId, queryCondition);
        return result;
    }

    /**
     * Ids come from findChildren, so the same rules hold: an unknown id or one with a post gives
     * an empty list, and the condition must carry a restriction.
     */
    @Override
    public List<String> findChildrenId(String parentId, QueryCondition queryCondition) throws Exception {
        List<String> result = new ArrayList<String>();
        for (GradeAuthority item : findChildren(parentId, queryCondition)) {
            result.add(item.getId());
        }
        return result;
    }

    /**
     * Delegates to getAllChildIdsByDepRoleId; no condition is taken, so no paging or filtering
     * applies, unlike findChildren.
     */
    @Override
    public Set<String> findAllChildrenId(String id) throws Exception {
        return getAllChildIdsByDepRoleId(id);
    }

    /**
     * The false flag leaves id itself out of the descendant subquery;
     * subQueryAllChildrenIdWithSelf passes true to keep it.
     */
    @Override
    protected SubQuery subQueryAllChildrenId(String id) throws Exception {
        return subQueryAllChildIdsByDepRoleId(id, false);
    }

    /**
     * createAllManagerChildrenSubQuery uses this form to intersect a subtree, including its top,
     * with the managed dep roles.
     */
    @Override
    protected SubQuery subQueryAllChildrenIdWithSelf(String id) throws Exception {
        return subQueryAllChildIdsByDepRoleId(id, true);
    }

    /**
     * Ancestors come from the stored fullPath through getAllDepRoleParentIdsByFullPath. An unknown
     * id and the fixed root id both give an empty set.
     */
    @Override
    public Set<String> findAllParentId(String id) throws Exception {
        DepRoleEntity current = getSession().getDepRoleDAO().getById(id);
        return current != null && !ComparatorUtils.equals(current.getId(), "decision-dep-role-root") ? getAllDepRoleParentIdsByFullPath(current.getFullPath()) : new HashSet<String>();
    }

    /**
     * Returns null when getParentByDepRoleId yields no parent; the result is always wrapped as a
     * DEP grade authority.
     */
    @Override
    public GradeAuthority findParent(String id) throws Exception {
        DepRoleEntity parent = getParentByDepRoleId(id);

        if (parent != null) {
            FineLoggerFactory.getLogger().debug("Found parent dep grade authority by id {}", id);
            return new GradeAuthority().roleType(RoleType.DEP).depRole(EntityConvertUtil.toDepRole(parent));
        }

        FineLoggerFactory.getLogger().debug("Could not find parent grade authority by id {}", id);
        return null;
    }

    /**
     * The managed-subquery builders call getParentIdByDepRoleId directly to walk up the tree until
     * it returns null.
     */
    @Override
    protected String findParentId(String id) throws Exception {
        return getParentIdByDepRoleId(id);
    }

    /**
     * Tables are tried in the order dep role, custom role, user, one lookup each, and the first
     * hit wins, so an id present in two tables is reported as the earlier kind. Null when none
     * matches.
     */
    @Override
    public GradeAuthority getById(String id) throws Exception {
        GradeAuthority result;
        DepRoleEntity depRole = getSession().getDepRoleDAO().getById(id);
        if (depRole != null) {
            DepRole role = EntityConvertUtil.toDepRole(depRole);
            result = new GradeAuthority().roleType(RoleType.DEP).depRole(role);
            FineLoggerFactory.getLogger().debug("Found dep grade authority by id {}", id);
            return result;
        }
        CustomRoleEntity customRole = getSession().getCustomRoleDAO().getById(id);
        if (customRole != null) {
            CustomRole role = EntityConvertUtil.toCustomRole(customRole);
            result = new GradeAuthority().roleType(RoleType.CUSTOM).customRole(role);
            FineLoggerFactory.getLogger().debug("Found custom grade authority by id {}", id);
            return result;
        }
        UserEntity user = getSession().getUserDAO().getById(id);
        if (user != null) {
            User converted = EntityConvertUtil.toUser(user);
            result = new GradeAuthority().roleType(RoleType.USER).user(converted);
            FineLoggerFactory.getLogger().debug("Found user grade authority by id {}", id);
            return result;
        }
        FineLoggerFactory.getLogger().debug("Could not find grade authority by id {}", id);
        return null;
    }

    /**
     * getRoleType throws IllegalArgumentException unless a direct child restriction says roleType
     * equals a RoleType. That restriction is removed and the rest are renamed to the chosen
     * entity's columns. A role type other than DEP, CUSTOM or USER returns an empty list.
     */
    @Override
    public List<GradeAuthority> find(QueryCondition queryCondition) throws Exception {
        RoleType type = getRoleType(queryCondition);
        QueryCondition filteredCondition = filterQueryCondition(type, queryCondition);
        if (type == RoleType.DEP) {
            List<DepRoleEntity> list = getSession().getDepRoleDAO().find(filteredCondition);
            List<GradeAuthority> result = CollectionUtil.map(list, new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(DepRoleEntity it) throws Exception {
                    return new GradeAuthority().roleType(RoleType.DEP).depRole(EntityConvertUtil.toDepRole(it));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of dep roles by query condition (condition={})",
                    result.size(), queryCondition);
            return result;
        }
        if (type == RoleType.CUSTOM) {
            List<CustomRoleEntity> list = getSession().getCustomRoleDAO().find(filteredCondition);
            List<GradeAuthority> result = CollectionUtil.map(list, new CollectionUtil.MapIteratee<CustomRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(CustomRoleEntity it) {
                    return new GradeAuthority().roleType(RoleType.CUSTOM).customRole(EntityConvertUtil.toCustomRole(it));
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of custom roles by query condition (condition={})",
                    result.size(), queryCondition);
            return result;
        }
        // findUserByEntityCondition already yields converted User objects, so only the wrapping
        // step is needed.
        if (type == RoleType.USER) {
            List<User> list = findUserByEntityCondition(filteredCondition);
            List<GradeAuthority> result = CollectionUtil.map(list, new CollectionUtil.MapIteratee<User, GradeAuthority>() {
                @Override
                public GradeAuthority convert(User it) throws Exception {
                    return new GradeAuthority().roleType(RoleType.USER).user(it);
                }
            });
            FineLoggerFactory.getLogger().debug("Found {} grade authority of user roles by query condition (condition={})",
                    result.size(), queryCondition);
            return result;
        }

        FineLoggerFactory.getLogger().debug("Could not find grade authority of custom roles by query condition (condition={})", queryCondition);
        return new ArrayList<GradeAuthority>();
    }

    /**
     * Same type selection and filtering as find. Only one branch can match, so result is set at
     * most once, and null is returned when nothing is found.
     */
    @Override
    public GradeAuthority findOne(QueryCondition queryCondition) throws Exception {
        RoleType type = getRoleType(queryCondition);
        QueryCondition filteredCondition = filterQueryCondition(type, queryCondition);
        GradeAuthority result = null;
        if (type == RoleType.DEP) {
            DepRole role = EntityConvertUtil.toDepRole(getSession().getDepRoleDAO().findOne(filteredCondition));
            if (role != null) {
                result = new GradeAuthority().roleType(RoleType.DEP).depRole(role);
                FineLoggerFactory.getLogger().debug("Found grade authority of dep role by condition {}", queryCondition);
            }
        }
        if (type == RoleType.CUSTOM) {
            CustomRole role = EntityConvertUtil.toCustomRole(getSession().getCustomRoleDAO().findOne(filteredCondition));
            if (role != null) {
                result = new GradeAuthority().roleType(RoleType.CUSTOM).customRole(role);
                FineLoggerFactory.getLogger().debug("Found grade authority of custom role by condition {}", queryCondition);
            }
        }
        if (type == RoleType.USER) {
            User user = EntityConvertUtil.toUser(getSession().getUserDAO().findOne(filteredCondition));

            if (user != null) {
                // Only this single-user path loads extra properties: rows of UserPropertyType.TYPE
                // whose relatedId is the user's id, merged in by putUserExtraProperties.
                putUserExtraProperties(user,
                        getSession().getExtraPropertyDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("relatedId", user.getId())).addRestriction(RestrictionFactory.eq("type", UserPropertyType.TYPE))));
                result = new GradeAuthority().roleType(RoleType.USER).user(user);
                FineLoggerFactory.getLogger().debug("Found grade authority of user role by condition {}", queryCondition);
            }
        }
        if (result == null) {
            FineLoggerFactory.getLogger().debug("Could not find grade authority by condition {}", queryCondition);
        }

        return result;
    }

    /**
     * Same dispatch as find, also carrying the DAO's total count over. For an unknown role type
     * the result holds an empty list and no total count is set.
     */
    @Override
    public DataList<GradeAuthority> findWithTotalCount(QueryCondition queryCondition) throws Exception {
        DataList<GradeAuthority> result;
        RoleType type = getRoleType(queryCondition);
        QueryCondition filteredCondition = filterQueryCondition(type, queryCondition);
        if (type == RoleType.DEP) {
            DataList<DepRoleEntity> list = getSession().getDepRoleDAO().findWithTotalCount(filteredCondition);
            List<GradeAuthority> authorities = CollectionUtil.map(list.getList(), new CollectionUtil.MapIteratee<DepRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(DepRoleEntity it) throws Exception {
                    return new GradeAuthority().roleType(RoleType.DEP).depRole(EntityConvertUtil.toDepRole(it));
                }
            });
            result = new DataList<>();
            result.list(authorities).totalCount(list.getTotalCount());
            FineLoggerFactory.getLogger().debug("Found {} grade authority of dep roles by query condition (condition={}) total count {}",
                    result.getList().size(), queryCondition, result.getTotalCount());
            return result;
        }
        if (type == RoleType.CUSTOM) {
            DataList<CustomRoleEntity> list = getSession().getCustomRoleDAO().findWithTotalCount(filteredCondition);
            List<GradeAuthority> authorities = CollectionUtil.map(list.getList(), new CollectionUtil.MapIteratee<CustomRoleEntity, GradeAuthority>() {
                @Override
                public GradeAuthority convert(CustomRoleEntity it) throws Exception {
                    return new GradeAuthority().roleType(RoleType.CUSTOM).customRole(EntityConvertUtil.toCustomRole(it));
                }
            });
            result = new DataList<>();
            result.list(authorities).totalCount(list.getTotalCount());
            FineLoggerFactory.getLogger().debug("Found {} grade authority of custom roles by query condition (condition={}) total count {}",
                    result.getList().size(), queryCondition, result.getTotalCount());
            return result;
        }
        if (type == RoleType.USER) {
            DataList<User> list = findUserWithTotalCountByEntityCondition(filteredCondition);


            List<GradeAuthority> authorities = CollectionUtil.map(list.getList(), new CollectionUtil.MapIteratee<User, GradeAuthority>() {
                @Override
                public GradeAuthority convert(User it) throws Exception {
                    return new GradeAuthority().roleType(RoleType.USER).user(it);
                }
            });
            result = new DataList<>();
            result.list(authorities).totalCount(list.getTotalCount());
            FineLoggerFactory.getLogger().debug("Found {} grade authority of user roles by query condition (condition={}) total count {}",
                    result.getList().size(), queryCondition, result.getTotalCount());
            return result;
        }
        FineLoggerFactory.getLogger().debug("Could not find grade authority by query condition (condition={})", queryCondition);
        result = new DataList<>();
        List<GradeAuthority> empty = new ArrayList<GradeAuthority>();
        result.list(empty);
        return result;
    }

    /**
     * allowNoRole is true, so users with no row in the user-role link table are admitted alongside
     * the users the manager's grants reach.
     */
    @Override
    public DataList<User> findUserWithNoRole(String managerId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findWithTotalCount(queryCondition);
    }

    /**
     * allowNoRole is false: only users reached through the manager's grants pass the scope
     * restriction.
     */
    @Override
    public DataList<User> findUserWithoutNoRole(String managerId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, false);
        return personnelController.getUserController().findWithTotalCount(queryCondition);
    }


    /**
     * withDepRole is passed on twice, as the no-role switch of the manager scope and as the user
     * controller's own flag. True also admits users without any role link.
     */
    @Override
    public DataList<User> findInDepRole(String managerId, Set<String> depRoleId, boolean withDepRole, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, withDepRole);
        return personnelController.getUserController().findInDepRole(depRoleId, withDepRole, queryCondition);
    }


    /**
     * The two-argument merge uses allowNoRole false, so role-less users are kept out by the
     * manager scope here.
     */
    @Override
    public DataList<User> findByDepartmentAndPost(String managerId, String departmentId, String postId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId);
        return personnelController.getUserController().findByDepartmentAndPost(departmentId, postId, queryCondition);
    }

    /**
     * Role-less users are admitted by the manager scope (allowNoRole true) before the user
     * controller excludes the given department or post.
     */
    @Override
    public DataList<User> findNotOfDepartmentOrPost(String managerId, String departmentId, String postId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findNotOfDepartmentOrPost(departmentId, postId, queryCondition);
    }

    /**
     * Manager scope without role-less users; allowAnyDepRole goes only to the user controller
     * here, unlike the dep-role variants below.
     */
    @Override
    public DataList<User> findByDepRoleAndCustomRole(String managerId, Set<String> excludedDepRole, String customRoleId, boolean allowAnyDepRole, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId);
        return personnelController.getUserController().findByDepRoleAndCustomRole(excludedDepRole, customRoleId, allowAnyDepRole, queryCondition);

    }

    /**
     * allowAnyDepRole also decides whether the manager scope admits role-less users.
     */
    @Override
    public DataList<User> findInDepRoleAndNotOfCustomRole(String managerId, Set<String> excludedDepRole, String customRoleId, boolean allowAnyDepRole, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, allowAnyDepRole);
        return personnelController.getUserController().findInDepRoleAndNotOfCustomRole(excludedDepRole, customRoleId, allowAnyDepRole, queryCondition);

    }

    /**
     * Manager scope without role-less users, since membership of a custom role is required anyway.
     */
    @Override
    public DataList<User> findByCustomRole(String managerId, String customRoleId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId);
        return personnelController.getUserController().findByCustomRole(customRoleId, queryCondition);

    }

    /**
     * Role-less users are admitted by the manager scope before the custom-role exclusion is
     * applied.
     */
    @Override
    public DataList<User> findNotOfCustomRole(String managerId, String customRoleId, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findNotOfCustomRole(customRoleId, queryCondition);

    }

    /**
     * As in findInDepRole, allowAnyDepRole doubles as the no-role switch of the manager scope.
     */
    @Override
    public DataList<User> findByDepRoleAndUserProductType(String managerId, Set<String> depRoleIds, boolean allowAnyDepRole, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, allowAnyDepRole);
        return personnelController.getUserController().findByDepRoleAndUserProductType(depRoleIds, allowAnyDepRole, productTypeKey, active, queryCondition);

    }

    /**
     * allowAnyDepRole doubles as the no-role switch, as in the other dep-role variants.
     */
    @Override
    public DataList<User> findInDepRoleAndNotOfUserProductType(String managerId, Set<String> excludedDepRoleIds, boolean allowAnyDepRole, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, allowAnyDepRole);
        return personnelController.getUserController().findInDepRoleAndNotOfUserProductType(excludedDepRoleIds, allowAnyDepRole, productTypeKey, active, queryCondition);

    }

    /**
     * allowAnyDepRole doubles as the no-role switch; lowerKey and upperKeys go unchanged to the
     * user controller.
     */
    @Override
    public DataList<User> findInDepRoleAndBetweenUserProductTypes(String managerId, Set<String> excludedDepRoleIds, boolean allowAnyDepRole, UserProductTypeKey lowerKey, List<UserProductTypeKey> upperKeys, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, allowAnyDepRole);
        return personnelController.getUserController().findInDepRoleAndBetweenUserProductTypes(excludedDepRoleIds, allowAnyDepRole, lowerKey, upperKeys, queryCondition);

    }

    /**
     * The product-type lookups without a dep-role filter always admit role-less users through the
     * manager scope.
     */
    @Override
    public DataList<User> findByUserProductType(String managerId, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findByUserProductType(productTypeKey, active, queryCondition);

    }

    /**
     * Role-less users are admitted by the manager scope, as in findByUserProductType.
     */
    @Override
    public DataList<User> findNotOfUserProductType(String managerId, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findNotOfUserProductType(productTypeKey, active, queryCondition);

    }

    /**
     * Role-less users are admitted by the manager scope, as in the other product-type lookups
     * without a dep-role filter.
     */
    @Override
    public DataList<User> findBetweenUserProductTypes(String managerId, UserProductTypeKey lowerKey, List<UserProductTypeKey> upperKeys, QueryCondition queryCondition) throws Exception {
        queryCondition = mergeQueryConditionWithManager(queryCondition, managerId, true);
        return personnelController.getUserController().findBetweenUserProductTypes(lowerKey, upperKeys, queryCondition);

    }

    /**
     * Public form of the manager merge with role-less users admitted. A null condition gets a new
     * one; otherwise the manager restriction is added to the one given.
     */
    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerId) throws Exception {
        return mergeQueryConditionWithManager(queryCondition, managerId, true);
    }


    /**
     * Returns null, not an empty condition, when no managed subquery is produced, so callers must
     * check; findManagerCustomRole turns null into an empty list.
     */
    @Override
    public QueryCondition createManagerCustomRoleQueryCondition(QueryCondition queryCondition, String managerId) throws Exception {
        SubQuery subQuery = createManagedCustomRolesSubQuery(managerId);
        QueryCondition result = queryCondition == null ? QueryFactory.create() : queryCondition;
        return subQuery != null ? result.addRestriction(RestrictionFactory.inQuery("id", subQuery))
                : null;
    }

    /**
     * Restricts dep-role ids to the managed ones; the accessible-id set filled while building the
     * subquery is thrown away here.
     */
    @Override
    public QueryCondition createManagerDepRoleQueryCondition(QueryCondition queryCondition, String managerId) throws Exception {
        SubQuery subQuery = createManagedDepRolesSubQuery(managerId, new HashSet<String>());
        QueryCondition result = queryCondition == null ? QueryFactory.create() : queryCondition;
        return subQuery != null ? result.addRestriction(RestrictionFactory.inQuery("id", subQuery))
                : null;
    }

    /**
     * Department ids are found in two steps: the managed dep-role ids, then the distinct
     * departmentId of those dep roles. Example: managed dep roles r1 and r2, both in department
     * d1, give the single id d1.
     */
    @Override
    public QueryCondition createManagerDepartmentQueryCondition(QueryCondition queryCondition, String managerId) throws Exception {
        SubQuery subQuery = createManagedDepRolesSubQuery(managerId, new HashSet<String>());
        QueryCondition result = queryCondition == null ? QueryFactory.create() : queryCondition;
        return subQuery != null ? result.addRestriction(RestrictionFactory.inQuery("id",
                createDistinctSubQuery("departmentId", DepRoleEntity.class, RestrictionFactory.inQuery("id", subQuery))))
                : null;
    }

    /**
     * A null condition from createManagerDepRoleQueryCondition means no managed subquery exists
     * and gives an empty list.
     */
    @Override
    public List<DepRole> findManagerDepRole(QueryCondition queryCondition, String managerId) throws Exception {
        QueryCondition condition = createManagerDepRoleQueryCondition(queryCondition, managerId);
        if (condition == null) {
            return new ArrayList<DepRole>();
        }
        List<DepRoleEntity> data = getSession().getDepRoleDAO().find(condition);
        return CollectionUtil.map(data, new CollectionUtil.MapIteratee<DepRoleEntity, DepRole>() {
            @Override
            public DepRole convert(DepRoleEntity it) throws Exception {
                return EntityConvertUtil.toDepRole(it);
            }
        });
    }

    /**
     * Returns the managed departments that match the caller's condition first. Then come unmanaged
     * ancestors of managed departments, each carrying a single REJECT detail, so a full tree path
     * can be shown.
     */
    @Override
    public List<Department> findManagerDepartmentsWithFake(QueryCondition queryCondition, String managerId) throws Exception {
        Set<String> canAccessDepRoleIds = new HashSet<String>();
        List<Department> departments = new LinkedList<Department>();
        SubQuery subQuery = createManagedDepRolesSubQuery(managerId, canAccessDepRoleIds);
        if (subQuery == null) {
            return new ArrayList<Department>();
        }

        queryCondition = queryCondition == null ? QueryFactory.create() : queryCondition;
        // Taken before the managed restriction is added below, with an empty rename map so column
        // names stay as given; it is used later to fetch the ancestors.
        QueryCondition copied = queryCondition.convertRestrictionColumnNames(new HashMap<String, String>());
        SubQuery res = createDistinctSubQuery("departmentId", DepRoleEntity.class, RestrictionFactory.inQuery("id", subQuery));
        // The return value is ignored, so this relies on addRestriction changing queryCondition in
        // place, which also alters a condition the caller passed in.
        queryCondition.addRestriction(RestrictionFactory.inQuery("id", res));
        List<Department> departmentRes = personnelController.getDepartmentController().find(queryCondition);
        if (departmentRes != null && !departmentRes.isEmpty()) {
            departments.addAll(departmentRes);
        }
        // Fetched without the caller's restrictions, so ancestors are computed from every managed
        // department, including ones the caller's filter dropped.
        List<DepartmentEntity> real = getSession().getDepartmentDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.inQuery("id", res)));
        Set<String> realIds = new HashSet<String>();
        Set<String> fullPath = new HashSet<String>();
        for (DepartmentEntity department : real) {
            realIds.add(department.getId());
            if (StringUtils.isNotEmpty(department.getFullPath())) {
                // Example: managed d3 with fullPath "d1-_-d2" adds d1 and d2; if d2 is also
                // managed it is removed below, leaving d1 as a placeholder.
                fullPath.addAll(Arrays.asList(department.getFullPath().split("-_-")));
            }
        }

        // Ancestors that are themselves managed are removed so they are not listed twice.
        fullPath.removeAll(realIds);

        // copied was taken before the managed restriction was added, so the caller's restrictions
        // still apply to the ancestors being fetched.
        List<Department> fakes = personnelController.getDepartmentController().findIn("id", fullPath, copied);

        for (Department department : fakes) {
            List<AuthorityDetail> detail = new ArrayList<AuthorityDetail>();
            // Each placeholder gets a new detail list holding only a REJECT for this authority
            // type, which sets it apart from the managed departments added earlier.
            detail.add(new AuthorityDetail().authorityType(getAuthorityType()).authorityValue(AuthorityValue.REJECT));
            department.setAuthorityDetailList(detail);
            departments.add(department);
        }

        return departments;
    }

    /**
     * The managed departments only, with no placeholder ancestors; a null condition means none are
     * managed.
     */
    @Override
    public List<Department> findManagerDepartmentsWithoutFake(QueryCondition queryCondition, String managerId) throws Exception {
        queryCondition = createManagerDepartmentQueryCondition(queryCondition, managerId);
        if (queryCondition == null) {
            return new ArrayList<Department>();
        }
        return personnelController.getDepartmentController().find(queryCondition);
    }

    /**
     * A null condition means no managed subquery and gives an empty list.
     */
    @Override
    public List<CustomRole> findManagerCustomRole(QueryCondition queryCondition, String managerId) throws Exception {
        queryCondition = createManagerCustomRoleQueryCondition(queryCondition, managerId);
        if (queryCondition == null) {
            return new ArrayList<CustomRole>();
        }
        return personnelController.getCustomRoleController().find(queryCondition);
    }

    /**
     * The result is the distinct ids found in both the manager's dep roles and the subtree of id,
     * including id itself; it is null when either subquery is null.
     */
    @Override
    public SubQuery createAllManagerChildrenSubQuery(String managerId, String id) throws Exception {
        SubQuery orig = createManagedDepRolesSubQuery(managerId, new HashSet<String>());
        SubQuery all = subQueryAllChildrenIdWithSelf(id);
        return orig != null && all != null ?
                createDistinctSubQuery("id", DepRoleEntity.class, RestrictionFactory.and(RestrictionFactory.inQuery("id", orig), RestrictionFactory.inQuery("id", all)))
                : null;
    }

    private RoleType getRoleType(QueryCondition queryCondition) {

        // Only the direct children of the top restriction are scanned. A single restriction
        // without children, or a roleType nested deeper, ends in the exception below.
        if (queryCondition != null && queryCondition.getRestriction() != null && queryCondition.getRestriction().hasChildRestrictions()) {
            List<Restriction> childRestrictions = queryCondition.getRestriction().getChildRestrictions();
            for (Restriction restriction : childRestrictions) {
                // The first roleType restriction with the EQ operator decides. roleType
                // restrictions with other operators are skipped here but still stripped by
                // filterQueryCondition.
                if ("roleType".equals(restriction.getColumnName()) && restriction.getType() == RestrictionType.EQ) {
                    Object obj = restriction.getColumnValue();
                    if (obj instanceof RoleType) {
                        return (RoleType) obj;
                    } else {
                        throw new IllegalArgumentException("invalid query condition: roleType type error");
                    }
                }
            }
        }

        throw new IllegalArgumentException("invalid query condition: must specify roleType equals condition");
    }


    private QueryCondition filterQueryCondition(RoleType type, QueryCondition queryCondition) {
        // Skip, count and sort are copied into a fresh condition; the caller's getSortList must
        // not return null.
        QueryCondition result = QueryFactory.create().skip(queryCondition.getSkip()).count(queryCondition.getCount());
        List<SortItem> sortItems = queryCondition.getSortList();

        for (SortItem it : sortItems) {
            result.addSort(it.getColumnName(), it.isDesc());
        }
        // getRestriction must be non-null. In find, findOne and findWithTotalCount getRoleType has
        // already checked this; findChildren does not check it.
        List<Restriction> restrictions = queryCondition.getRestriction().getChildRestrictions();

        for (Restriction restriction : restrictions) {
            // Every roleType restriction is dropped, whatever its operator; the others are
            // re-added one by one, so only the children of the top restriction are carried over.
            if ("roleType".equals(restriction.getColumnName())) {
                continue;
            }
            result.addRestriction(restriction);
        }

        // Column names are mapped from grade-authority names to entity names with the mapper for
        // the chosen type.
        if (type == RoleType.DEP) {
            return result.convertRestrictionColumnNames(EntityMapper.DEP_ROLE_MAPPER.getMap());

        }
        if (type == RoleType.CUSTOM) {
            return result.convertRestrictionColumnNames(EntityMapper.CUSTOM_ROLE_MAPPER.getMap());
        }

        if (type == RoleType.USER) {
            return result.convertRestrictionColumnNames(EntityMapper.USER_MAPPER.getMap());
        }
        // For any other type, such as POST, names are left unchanged.
        return result;
    }

    /**
     * Defaults to allowNoRole false, so role-less users are not admitted.
     */
    private QueryCondition mergeQueryConditionWithManager(QueryCondition queryCondition, String managerId) throws Exception {
        return mergeQueryConditionWithManager(queryCondition, managerId, false);
    }

    private QueryCondition mergeQueryConditionWithManager(QueryCondition queryCondition, String managerId, boolean allowNoRole) throws Exception {
        List<Restriction> restrictions = new ArrayList<Restriction>();
        if (allowNoRole) {
            // Admits users whose id does not appear as a userId in the user-role link table.
            restrictions.add(createNoRoleUserSubQuery());
        }

        SubQuery subQuery = createManagedUsersSubQuery(managerId);
        // A null managed subquery simply adds no manager restriction.
        if (subQuery != null) {
            restrictions.add(RestrictionFactory.inQuery("id", subQuery));
        }
        queryCondition = (queryCondition == null ? QueryFactory.create() : queryCondition);
        if (!restrictions.isEmpty()) {
            // The two restrictions are ORed: a user passes by having no role link or by being in
            // the managed subquery.
            queryCondition.addRestriction(RestrictionFactory.or(restrictions));
        } else {
            // With nothing to allow, the caller's condition, including its restrictions, sort and
            // paging, is replaced by one requiring id to equal null.
            queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq("id", null));
        }
        return queryCondition;
    }

    // 汇总用户自身及其所属自定义角色、部门角色(含上级)、职位被授予的可管理范围
    private SubQuery createManagedCustomRolesSubQuery(String managerId) throws Exception {
        // classifyUserRole fills these three sets for managerId: custom roles, dep roles (whose
        // ancestors are walked below) and posts.
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> followRoleParentIds = new HashSet<String>();
        Set<String> postRoleIds = new HashSet<String>();
        classifyUserRole(managerId, customRoleIds, followRoleParentIds, postRoleIds);

        List<Restriction> restrictions = new ArrayList<Restriction>();
        // Grants made to the manager directly: element 0 holds the accepts and element 1 the
        // rejects; either may be null.
        LinkedList<Restriction> restrictionLinkedList = createCustomRoleAcceptAndRejectRestriction(managerId, RoleType.USER);
        Restriction acceptUserRestriction = restrictionLinkedList.get(0);
        // The manager's own rejections are wrapped once, as CustomRoleEntity ids, and passed to
        // every role-level step below.
        Restriction rejectUserRestriction = createUserRejectRestriction("id", CustomRoleEntity.class, restrictionLinkedList.get(1));

        if (acceptUserRestriction != null) {
            restrictions.add(acceptUserRestriction);
        }

        for (String parentRoleId : customRoleIds) {
            LinkedList<Restriction> acceptPost = createCustomRoleAcceptAndRejectRestriction(parentRoleId, RoleType.CUSTOM);
            dealWithCustomRole(acceptPost, rejectUserRestriction, restrictions, "id", CustomRoleEntity.class);
        }

        // unsearchable is shared by one starting dep role and all its ancestors and is restarted
        // for the next one. The walk ends when getParentIdByDepRoleId returns null, so the parent
        // chain must end; a cycle would loop forever.
        for (String parentRoleId : followRoleParentIds) {
            List<SubQuery> unsearchable = new ArrayList<SubQuery>();
            do {
                LinkedList<Restriction> accept = createCustomRoleAcceptAndRejectRestriction(parentRoleId, RoleType.DEP);
                dealWithDepRole(accept, rejectUserRestriction, unsearchable, restrictions, "id", CustomRoleEntity.class);
                parentRoleId = getParentIdByDepRoleId(parentRoleId);
            } while (parentRoleId != null);
        }

        for (String parentRoleId : postRoleIds) {
            LinkedList<Restriction> acceptPost = createCustomRoleAcceptAndRejectRestriction(parentRoleId, RoleType.POST);
            dealWithPost(acceptPost, rejectUserRestriction, restrictions, "id", CustomRoleEntity.class);
        }

        // All collected restrictions are ORed; when none were collected, null is passed as the
        // restriction.
        return createDistinctSubQuery("id", CustomRoleEntity.class, restrictions.isEmpty() ? null : RestrictionFactory.or(restrictions));
    }

    /**
     * Same structure as createManagedCustomRolesSubQuery, but over dep-role ids.
     * canAccessDepRoleIds receives every accepted dep-role id found at any level, including every
     * ancestor visited.
     */
    private SubQuery createManagedDepRolesSubQuery(String managerId, Set<String> canAccessDepRoleIds) throws Exception {
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> followRoleParentIds = new HashSet<String>();
        Set<String> postRoleIds = new HashSet<String>();
        classifyUserRole(managerId, customRoleIds, followRoleParentIds, postRoleIds);

        List<Restriction> restrictions = new ArrayList<Restriction>();
        LinkedList<Restriction> restrictionLinkedList = createDepRoleAcceptAndRejectRestriction(managerId, RoleType.USER, canAccessDepRoleIds);
        Restriction acceptUserRestriction = restrictionLinkedList.get(0);
        // The manager's own rejections are wrapped as DepRoleEntity ids and shared by all
        // role-level steps.
        Restriction rejectUserRestriction = createUserRejectRestriction("id", DepRoleEntity.class, restrictionLinkedList.get(1));

        if (acceptUserRestriction != null) {
            restrictions.add(acceptUserRestriction);
        }

        for (String parentRoleId : customRoleIds) {
            LinkedList<Restriction> acceptPost = createDepRoleAcceptAndRejectRestriction(parentRoleId, RoleType.CUSTOM, canAccessDepRoleIds);
            dealWithCustomRole(acceptPost, rejectUserRestriction, restrictions, "id", DepRoleEntity.class);
        }

        // Same ancestor walk as for custom roles; each level's accepted ids also flow into
        // canAccessDepRoleIds through createDepRoleAcceptAndRejectRestriction.
        for (String parentRoleId : followRoleParentIds) {
            List<SubQuery> unsearchable = new ArrayList<SubQuery>();
            do {
                LinkedList<Restriction> accept = createDepRoleAcceptAndRejectRestriction(parentRoleId, RoleType.DEP, canAccessDepRoleIds);
                dealWithDepRole(accept, rejectUserRestriction, unsearchable, restrictions, "id", DepRoleEntity.class);
                parentRoleId = getParentIdByDepRoleId(parentRoleId);
            } while (parentRoleId != null);
        }

        for (String parentRoleId : postRoleIds) {
            LinkedList<Restriction> acceptPost = createDepRoleAcceptAndRejectRestriction(parentRoleId, RoleType.POST, canAccessDepRoleIds);
            dealWithPost(acceptPost, rejectUserRestriction, restrictions, "id", DepRoleEntity.class);
        }

        // Distinct DepRoleEntity ids matching the OR of all collected restrictions, or null as the
        // restriction when none were collected.
        return createDistinctSubQuery("id", DepRoleEntity.class, restrictions.isEmpty() ? null : RestrictionFactory.or(restrictions));
    }

    /**
     * Same structure again, but over rows of the user-role link table: restrictions test roleId,
     * and the subquery yields the distinct userId values.
     */
    private SubQuery createManagedUsersSubQuery(String managerId) throws Exception {
        Set<String> customRoleIds = new HashSet<String>();
        Set<String> followRoleParentIds = new HashSet<String>();
        Set<String> postRoleIds = new HashSet<String>();
        classifyUserRole(managerId, customRoleIds, followRoleParentIds, postRoleIds);

        List<Restriction> restrictions = new ArrayList<Restriction>();
        LinkedList<Restriction> restrictionLinkedList = createUserAcceptAndRejectRestriction(managerId, RoleType.USER);
        Restriction acceptUserRestriction = restrictionLinkedList.get(0);

        if (acceptUserRestriction != null) {
            restrictions.add(acceptUserRestriction);
        }
        // Rejections are expressed on roleId of the link table, matching the restrictions built by
        // createUserRestriction.
        Restriction rejectUserRestriction = createUserRejectRestriction("roleId", UserRoleMiddleEntity.class, restrictionLinkedList.get(1));

        for (String parentRoleId : customRoleIds) {
            LinkedList<Restriction> acceptPost = createUserAcceptAndRejectRestriction(parentRoleId, RoleType.CUSTOM);
            dealWithCustomRole(acceptPost, rejectUserRestriction, restrictions, "roleId", UserRoleMiddleEntity.class);
        }

        for (String parentRoleId : followRoleParentIds) {
            List<SubQuery> unsearchable = new ArrayList<SubQuery>();
            do {
                LinkedList<Restriction> accept = createUserAcceptAndRejectRestriction(parentRoleId, RoleType.DEP);
                dealWithDepRole(accept, rejectUserRestriction, unsearchable, restrictions, "roleId", UserRoleMiddleEntity.class);
                parentRoleId = getParentIdByDepRoleId(parentRoleId);
            } while (parentRoleId != null);
        }

        for (String parentRoleId : postRoleIds) {
            LinkedList<Restriction> acceptPost = createUserAcceptAndRejectRestriction(parentRoleId, RoleType.POST);
            dealWithPost(acceptPost, rejectUserRestriction, restrictions, "roleId", UserRoleMiddleEntity.class);
        }


        // Selects distinct userId, so a user linked to several matching roles appears once.
        return createDistinctSubQuery("userId", UserRoleMiddleEntity.class, restrictions.isEmpty() ? null : RestrictionFactory.or(restrictions));
    }


    /**
     * The two calls below are mirror images: element 0 accepts the accepted dep roles minus
     * rejected subtrees beneath them, plus accepted custom roles. Element 1 does the same for
     * rejections against accepts.
     */
    private LinkedList<Restriction> createUserAcceptAndRejectRestriction(String id, RoleType type) throws Exception {
        Set<String> acceptId = new HashSet<String>();
        Set<String> acceptCustomId = new HashSet<String>();
        Set<String> rejectId = new HashSet<String>();
        Set<String> rejectCustomId = new HashSet<String>();
        classifyUserManagedRole(id, type, acceptId, acceptCustomId, rejectId, rejectCustomId);
        LinkedList<Restriction> result = new LinkedList<Restriction>();
        result.add(createUserRestriction(acceptId, rejectId, acceptCustomId));
        result.add(createUserRestriction(rejectId, acceptId, rejectCustomId));
        return result;
    }

    /**
     * Custom-role grants are collected into throwaway sets, so only dep-role grants shape this
     * restriction; the accepted ids are also added to the caller's canAccessDepRoleIds.
     */
    private LinkedList<Restriction> createDepRoleAcceptAndRejectRestriction(String id, RoleType type, Set<String> canAccessDepRoleIds) throws Exception {
        Set<String> acceptId = new HashSet<String>();
        Set<String> rejectId = new HashSet<String>();
        classifyUserManagedRole(id, type, acceptId, new HashSet<String>(), rejectId, new HashSet<String>());
        canAccessDepRoleIds.addAll(acceptId);
        LinkedList<Restriction> result = new LinkedList<Restriction>();
        // Element 0 is built from accepts with rejects as exceptions, element 1 the reverse, both
        // on the id column.
        result.add(createTreeRestriction(acceptId, rejectId, "id"));
        result.add(createTreeRestriction(rejectId, acceptId, "id"));
        return result;
    }

    /**
     * Dep-role grants go into throwaway sets, so only custom-role ids matter. Each element is an
     * in restriction on id, or null when its set is empty.
     */
    private LinkedList<Restriction> createCustomRoleAcceptAndRejectRestriction(String id, RoleType type) throws Exception {
        Set<String> acceptId = new HashSet<String>();
        Set<String> rejectId = new HashSet<String>();
        classifyUserManagedRole(id, type, new HashSet<String>(), acceptId, new HashSet<String>(), rejectId);
        LinkedList<Restriction> result = new LinkedList<Restriction>();
        result.add(acceptId.isEmpty() ? null : RestrictionFactory.in("id", acceptId));
        result.add(rejectId.isEmpty() ? null : RestrictionFactory.in("id", rejectId));
        return result;
    }

    /**
     * Builds one roleId restriction: for each accepted dep role, its subtree including itself,
     * minus the subtrees of rejected dep roles beneath it. Any custom-role ids are added as a
     * plain in test, and everything is ORed; null when there is nothing.
     */
    @SuppressWarnings("unchecked")
    Restriction createUserRestriction(Set<String> depRoleIds, Set<String> depRoleRejectIds, Set<String> customIds) throws Exception {
        List<Restriction> restrictions = new ArrayList<Restriction>();

        for (String depRoleId : depRoleIds) {
            List<Restriction> accept = new ArrayList<Restriction>();
            for (String reject : depRoleRejectIds) {
                // A rejection only cuts into an accepted dep role it lies beneath. Example: accept
                // d1 and reject d3 with ancestors {d1, d2} gives roleId in subtree(d1) and not in
                // subtree(d3); a reject under another branch is ignored for d1.
                if (getAllDepRoleParentIdsByDepRoleId(reject).contains(depRoleId)) {
                    SubQuery subQuery = subQueryAllChildIdsByDepRoleId(reject, true);

                    if (subQuery != null) {
                        // Without a subtree subquery only the single rejected id is excluded.
                        accept.add(RestrictionFactory.notInQuery("roleId", subQuery));
                    } else {
                        accept.add(RestrictionFactory.neq("roleId", reject));
                    }
                }
            }

            // The accepted subtree includes depRoleId itself; if no subquery is produced, only
            // that one id is matched.
            SubQuery subQuery = subQueryAllChildIdsByDepRoleId(depRoleId, true);
            if (subQuery != null) {
                accept.add(RestrictionFactory.inQuery("roleId", subQuery));
            } else {
                accept.add(RestrictionFactory.eq("roleId", depRoleId));
            }

            if (!accept.isEmpty()) {
                restrictions.add(RestrictionFactory.and(accept));
            }
        }

        // Custom roles have no tree here, so their ids are matched directly against roleId.
        if (!customIds.isEmpty()) {
            restrictions.add(RestrictionFactory.in("roleId", customIds));
        }

        return restrictions.isEmpty() ? null : RestrictionFactory.or(restrictions);
    }

    /**
     * The subquery selects the distinct userId of every user-role link row; not-in on id then
     * keeps only users with no link at all.
     */
    @SuppressWarnings("unchecked")
    private Restriction createNoRoleUserSubQuery() {
        SubQuery subQuery = new SubQuery();
        subQuery.setColumn(new DataColumn("userId", "distinct"));
        subQuery.setEntityClass(UserRoleMiddleEntity.class);
        return RestrictionFactory.notInQuery("id", subQuery);
    }

    /**
     * Reads the grant rows stored for one id and role type under this controller's entity and
     * authority types. It sorts the targets into dep-role or custom-role, ACCEPT or REJECT sets;
     * rows with any other value are skipped.
     */
    private void classifyUserManagedRole(String id, RoleType type, Set<String> acceptId, Set<String> acceptCustomId, Set<String> rejectId, Set<String> rejectCustomId) throws Exception {
        List<AuthorityEntity> authList = getSession().getAuthorityDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())).addRestriction(RestrictionFactory.eq("roleId", id)).addRestriction(RestrictionFactory.eq("authorityType", getAuthorityType())).addRestriction(RestrictionFactory.eq("roleType", type)));
        if (authList != null) {
            for (AuthorityEntity auth : authList) {
                AuthorityValue value = auth.getAuthority();
                String authId = auth.getAuthorityEntityId();
                // One custom-role lookup per row decides the kind; any target that is not a custom
                // role, including an id matching no row, goes into the dep-role sets.
                boolean customRole = getSession().getCustomRoleDAO().getById(authId) != null;
                if (value == AuthorityValue.ACCEPT) {
                    if (customRole) {
                        acceptCustomId.add(authId);
                    } else {
                        acceptId.add(authId);
                    }
                }
                if (value == AuthorityValue.REJECT) {
                    if (customRole) {
                        rejectCustomId.add(authId);
                    } else {
                        rejectId.add(authId);
                    }
                }
            }
        }
    }
}
