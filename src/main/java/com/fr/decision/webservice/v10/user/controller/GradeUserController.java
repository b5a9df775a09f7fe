/*
 * Overrides each user lookup hook of SuperUserController with the matching
 * GradeAuthorityController call, passing the manager id, the filters and the caller's
 * QueryCondition through unchanged. Any filtering or paging of the results is therefore done by
 * the grade authority. grade() also serves GradeDepartmentController and GradePostController, so
 * all three grade controllers draw on one authority source.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;
import java.util.Set;

/**
 * The users a manager who is no super user sees: those the manager's grade authority reaches,
 * and the users in no role, who are free to be placed.
 */
public class GradeUserController extends SuperUserController {

    /**
     * The single instance; the private constructor prevents any other.
     */
    public static final GradeUserController KEY = new GradeUserController();

    private GradeUserController() {
    }

    @Override
    public QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition condition, String managerId) throws Exception {
        return grade().createManagerUserQueryConditionWithNoRole(condition, managerId);
    }

    @Override
    protected DataList<User> findAll(String managerId, QueryCondition condition) throws Exception {
        // Even the all-users hook goes through findUserWithNoRole, so the result is the grade
        // authority's answer for the manager, not every stored user.
        return grade().findUserWithNoRole(managerId, condition);
    }

    @Override
    protected DataList<User> findInDepRole(String managerId, Set<String> depRoleIds, boolean noDepRole, QueryCondition condition) throws Exception {
        // The id set and noDepRole are forwarded as they are; an empty set gets no special
        // handling here.
        return grade().findInDepRole(managerId, depRoleIds, noDepRole, condition);
    }

    @Override
    protected DataList<User> findByDepartmentAndPost(String managerId, String departmentId, String postId, QueryCondition condition) throws Exception {
        return grade().findByDepartmentAndPost(managerId, departmentId, postId, condition);
    }

    @Override
    protected DataList<User> findNotOfDepartmentOrPost(String managerId, String departmentId, String postId, QueryCondition condition) throws Exception {
        return grade().findNotOfDepartmentOrPost(managerId, departmentId, postId, condition);
    }

    @Override
    protected DataList<User> findByCustomRole(String managerId, String roleId, QueryCondition condition) throws Exception {
        return grade().findByCustomRole(managerId, roleId, condition);
    }

    @Override
    protected DataList<User> findNotOfCustomRole(String managerId, String roleId, QueryCondition condition) throws Exception {
        return grade().findNotOfCustomRole(managerId, roleId, condition);
    }

    @Override
    protected DataList<User> findByDepRoleAndCustomRole(String managerId, Set<String> depRoleIds, String roleId, boolean noDepRole, QueryCondition condition) throws Exception {
        return grade().findByDepRoleAndCustomRole(managerId, depRoleIds, roleId, noDepRole, condition);
    }

    @Override
    protected DataList<User> findInDepRoleAndNotOfCustomRole(String managerId, Set<String> depRoleIds, String roleId, boolean noDepRole, QueryCondition condition) throws Exception {
        return grade().findInDepRoleAndNotOfCustomRole(managerId, depRoleIds, roleId, noDepRole, condition);
    }

    @Override
    protected DataList<User> findByUserProductType(String managerId, UserProductTypeKey key, QueryCondition condition) throws Exception {
        // A literal false fills the extra flag of the grade call, which this hook does not expose
        // to its callers.
        return grade().findByUserProductType(managerId, key, false, condition);
    }

    @Override
    protected DataList<User> findBetweenUserProductTypes(String managerId, UserProductTypeKey parentKey, List<UserProductTypeKey> excludeKeys, QueryCondition condition) throws Exception {
        // The exclude list is passed on as given, without a copy.
        return grade().findBetweenUserProductTypes(managerId, parentKey, excludeKeys, condition);
    }

    @Override
    protected DataList<User> findByDepRoleAndUserProductType(String managerId, Set<String> depRoleIds, boolean noDepRole, UserProductTypeKey key, QueryCondition condition) throws Exception {
        // The same literal false as in findByUserProductType, so both product type lookups set
        // that flag alike.
        return grade().findByDepRoleAndUserProductType(managerId, depRoleIds, noDepRole, key, false, condition);
    }

    @Override
    protected DataList<User> findInDepRoleAndBetweenUserProductTypes(String managerId, Set<String> depRoleIds, boolean noDepRole, UserProductTypeKey parentKey, List<UserProductTypeKey> excludeKeys, QueryCondition condition) throws Exception {
        return grade().findInDepRoleAndBetweenUserProductTypes(managerId, depRoleIds, noDepRole, parentKey, excludeKeys, condition);
    }

    static GradeAuthorityController grade() throws Exception {
        // Fetched from AuthorityContext on every call rather than kept in a field, so the
        // controller the context holds at that moment is used; package-private so the other grade
        // controllers here can share it.
        return AuthorityContext.getInstance().getAuthorityController(GradeAuthorityController.class);
    }
}
