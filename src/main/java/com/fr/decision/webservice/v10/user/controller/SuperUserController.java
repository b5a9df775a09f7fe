/*
 * Serves every user list of the user management pages for a super user by passing conditions to
 * the authority user controller. Each public method turns its parameters into a QueryCondition
 * through basicParam.apply or withRestrictions. It then picks a protected finder, usually by the
 * notOf flag. The finders take managerId only so a subclass can narrow them; here every one
 * ignores it. findPageUsersPerfectMatch merges two queries into one page with exact keyword
 * matches first. The findAll variants reuse the paged routes with a parameter built from the
 * keyword alone.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.decision.webservice.utils.UserQueryUtils;
import com.fr.decision.webservice.utils.controller.UserController;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The users a super user sees: all of them. The protected finders are where a manager's
 * subclass narrows the users to those the manager administers.
 */
public class SuperUserController implements UserController {

    /**
     * Shared instance. The constructor is protected, so subclasses provide the narrowed variants.
     */
    public static final SuperUserController KEY = new SuperUserController();

    protected SuperUserController() {
    }

    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition condition, String managerId) throws Exception {
        // A super user adds no restriction: a given condition comes back unchanged, and a null one
        // becomes a new empty condition.
        return condition == null ? QueryFactory.create() : condition;
    }

    @Override
    public DataList<User> findPageUsers(String managerId, UserPageQueryBasicParam basicParam, QueryCondition condition) throws Exception {
        // basicParam is applied to the caller's condition before the search.
        return findAll(managerId, basicParam.apply(condition));
    }

    @Override
    public DataList<User> findPageUsersPerfectMatch(String managerId, UserPageQueryBasicParam basicParam, Restriction... restrictions) throws Exception {
        String keyword = basicParam.getKeyword();
        // With no keyword there is nothing to rank, so a normal search runs.
        if (StringUtils.isEmpty(keyword)) {
            return findAll(managerId, basicParam.apply(withRestrictions(restrictions)));
        }
        // Loads every exact match unpaged, sorted by userAlias; the second query excludes them.
        // Each query gets its own condition from withRestrictions, because conditions are changed
        // in place.
        List<User> exact = findAll(managerId, UserQueryUtils.getUserConditionOnlyPerfectMatch(keyword, withRestrictions(restrictions)).addSort("userAlias")).getList();
        QueryCondition others = UserQueryUtils.getUserConditionExcludedPerfectMatch(keyword, withRestrictions(restrictions)).addSort("userAlias");
        List<User> page = new ArrayList<User>();
        int skip = basicParam.getSkip();
        // The skip counts into the exact list first. With 3 exact matches and a skip of 20, the
        // other query skips 17. With a skip of 0 and a count of 10, all 3 exact users open the
        // page and the other query starts at 0.
        if (skip < exact.size()) {
            int end = basicParam.isPaged() ? Math.min(exact.size(), skip + basicParam.getCount()) : exact.size();
            page.addAll(exact.subList(skip, end));
            skip = 0;
        } else {
            skip -= exact.size();
        }
        long total;
        // Unpaged: all non-exact users follow the exact list.
        if (!basicParam.isPaged()) {
            DataList<User> rest = findAll(managerId, others);
            page.addAll(rest.getList());
            total = exact.size() + rest.getTotalCount();
        } else if (page.size() < basicParam.getCount()) {
            DataList<User> rest = findAll(managerId, others.skip(skip).count(basicParam.getCount() - page.size()));
            page.addAll(rest.getList());
            total = exact.size() + rest.getTotalCount();
        } else {
            // The page is already full of exact matches, so the other query runs with a count of 1
            // only to read its total.
            total = exact.size() + findAll(managerId, others.count(1)).getTotalCount();
        }
        // The total is always the number of exact matches plus the total of the other query.
        return new DataList<User>().list(page).totalCount(total);
    }

    @Override
    public DataList<User> findPageUsersByDepRoles(String managerId, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, Restriction... restrictions) throws Exception {
        // Restrictions and basicParam form the condition. depRoleIds and the noDepRole flag are
        // passed on unchanged to choose users by department role.
        return findInDepRole(managerId, depFilterParam.getDepRoleIds(), depFilterParam.isNoDepRoleIncluded(), basicParam.apply(withRestrictions(restrictions)));
    }

    @Override
    public DataList<User> findPageUsersByDepartmentPost(String managerId, String departmentId, String postId, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception {
        // apply(null) builds a fresh condition from basicParam alone.
        QueryCondition condition = basicParam.apply(null);
        // With notOf the users outside the department or post are returned; without it, the users
        // in them.
        return notOf ? findNotOfDepartmentOrPost(managerId, departmentId, postId, condition) : findByDepartmentAndPost(managerId, departmentId, postId, condition);
    }

    @Override
    public DataList<User> findAllUsersByDepartmentPost(String managerId, String departmentId, String postId, String keyword, boolean notOf) throws Exception {
        // Reuses the paged route with a parameter built from only the keyword.
        return findPageUsersByDepartmentPost(managerId, departmentId, postId, new UserPageQueryBasicParam(keyword), notOf);
    }

    @Override
    public DataList<User> findPageUsersByCustomRole(String managerId, String roleId, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception {
        QueryCondition condition = basicParam.apply(null);
        return notOf ? findNotOfCustomRole(managerId, roleId, condition) : findByCustomRole(managerId, roleId, condition);
    }

    @Override
    public DataList<User> findAllUsersByCustomRole(String managerId, String roleId, String keyword, boolean notOf) throws Exception {
        return findPageUsersByCustomRole(managerId, roleId, new UserPageQueryBasicParam(keyword), notOf);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByCustomRole(String managerId, String roleId, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception {
        // Shares the department role filter with the custom role choice. notOf switches to users
        // in those department roles who lack the role.
        QueryCondition condition = basicParam.apply(null);
        Set<String> depRoleIds = depFilterParam.getDepRoleIds();
        boolean noDepRole = depFilterParam.isNoDepRoleIncluded();
        return notOf ? findInDepRoleAndNotOfCustomRole(managerId, depRoleIds, roleId, noDepRole, condition)
                : findByDepRoleAndCustomRole(managerId, depRoleIds, roleId, noDepRole, condition);
    }

    @Override
    public DataList<User> findAllUsersInDepRolesByCustomRole(String managerId, String roleId, String keyword, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception {
        return findPageUsersInDepRolesByCustomRole(managerId, roleId, new UserPageQueryBasicParam(keyword), depFilterParam, notOf);
    }

    /**
     * Without notOf the holders of the product type; with it the users who could get it: those
     * holding its parent type but neither the type nor one it excludes.
     */
    @Override
    public DataList<User> findPageUsersByProductKey(String managerId, UserProductTypeQueryParam productParam, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception {
        QueryCondition condition = basicParam.apply(null);
        // With notOf the query uses the parent key and the keys to exclude, and the product key
        // itself is not used.
        return notOf ? findBetweenUserProductTypes(managerId, productParam.getParentKey(), productParam.getKeysToExclude(), condition)
                : findByUserProductType(managerId, productParam.getProductKey(), condition);
    }

    @Override
    public DataList<User> findPageUsersInDepRolesByProductKey(String managerId, UserProductTypeQueryParam productParam, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception {
        QueryCondition condition = basicParam.apply(null);
        Set<String> depRoleIds = depFilterParam.getDepRoleIds();
        boolean noDepRole = depFilterParam.isNoDepRoleIncluded();
        // Same split as findPageUsersByProductKey, with the department role filter added.
        return notOf ? findInDepRoleAndBetweenUserProductTypes(managerId, depRoleIds, noDepRole, productParam.getParentKey(), productParam.getKeysToExclude(), condition)
                : findByDepRoleAndUserProductType(managerId, depRoleIds, noDepRole, productParam.getProductKey(), condition);
    }

    /**
     * This finder and the others below forward to the authority user controller and never use
     * managerId.
     */
    protected DataList<User> findAll(String managerId, QueryCondition condition) throws Exception {
        return users().findWithTotalCount(condition);
    }

    protected DataList<User> findInDepRole(String managerId, Set<String> depRoleIds, boolean noDepRole, QueryCondition condition) throws Exception {
        return users().findInDepRole(depRoleIds, noDepRole, condition);
    }

    protected DataList<User> findByDepartmentAndPost(String managerId, String departmentId, String postId, QueryCondition condition) throws Exception {
        return users().findByDepartmentAndPost(departmentId, postId, condition);
    }

    protected DataList<User> findNotOfDepartmentOrPost(String managerId, String departmentId, String postId, QueryCondition condition) throws Exception {
        return users().findNotOfDepartmentOrPost(departmentId, postId, condition);
    }

    protected DataList<User> findByCustomRole(String managerId, String roleId, QueryCondition condition) throws Exception {
        return users().findByCustomRole(roleId, condition);
    }

    protected DataList<User> findNotOfCustomRole(String managerId, String roleId, QueryCondition condition) throws Exception {
        return users().findNotOfCustomRole(roleId, condition);
    }

    protected DataList<User> findByDepRoleAndCustomRole(String managerId, Set<String> depRoleIds, String roleId, boolean noDepRole, QueryCondition condition) throws Exception {
        return users().findByDepRoleAndCustomRole(depRoleIds, roleId, noDepRole, condition);
    }

    protected DataList<User> findInDepRoleAndNotOfCustomRole(String managerId, Set<String> depRoleIds, String roleId, boolean noDepRole, QueryCondition condition) throws Exception {
        return users().findInDepRoleAndNotOfCustomRole(depRoleIds, roleId, noDepRole, condition);
    }

    protected DataList<User> findByUserProductType(String managerId, UserProductTypeKey key, QueryCondition condition) throws Exception {
        // The boolean passed to the controller is fixed to false here.
        return users().findByUserProductType(key, false, condition);
    }

    protected DataList<User> findBetweenUserProductTypes(String managerId, UserProductTypeKey parentKey, List<UserProductTypeKey> excludeKeys, QueryCondition condition) throws Exception {
        return users().findBetweenUserProductTypes(parentKey, excludeKeys, condition);
    }

    protected DataList<User> findByDepRoleAndUserProductType(String managerId, Set<String> depRoleIds, boolean noDepRole, UserProductTypeKey key, QueryCondition condition) throws Exception {
        return users().findByDepRoleAndUserProductType(depRoleIds, noDepRole, key, false, condition);
    }

    protected DataList<User> findInDepRoleAndBetweenUserProductTypes(String managerId, Set<String> depRoleIds, boolean noDepRole, UserProductTypeKey parentKey, List<UserProductTypeKey> excludeKeys, QueryCondition condition) throws Exception {
        return users().findInDepRoleAndBetweenUserProductTypes(depRoleIds, noDepRole, parentKey, excludeKeys, condition);
    }

    private static com.fr.decision.authority.controller.UserController users() {
        // Refers to the authority layer's user controller, a different type from the interface
        // this class implements.
        return AuthorityContext.getInstance().getUserController();
    }

    private static QueryCondition withRestrictions(Restriction... restrictions) {
        // Builds a new condition on each call, so later skips, counts or sorts on one condition
        // leave others built from the same restrictions unchanged. A null array adds nothing.
        QueryCondition condition = QueryFactory.create();
        if (restrictions != null) {
            for (Restriction restriction : restrictions) {
                condition.addRestriction(restriction);
            }
        }
        return condition;
    }
}
