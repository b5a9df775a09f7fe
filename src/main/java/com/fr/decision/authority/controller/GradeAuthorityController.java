/*
 * Declares the manager-scoped reads of delegated administration: every method takes a managerId,
 * and user searches return DataList pages with totals. Searches mostly come in pairs over the same
 * arguments, one for users inside a department, post, custom role or product type and one for
 * those outside it. The create...QueryCondition methods hand back conditions for the caller to
 * run, while the findManager... methods return plain lists.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.GradeAuthority;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;
import java.util.Set;

/**
 * Delegated administration: the department roles, custom roles and users a manager may administer.
 */
public interface GradeAuthorityController extends AuthorityController<GradeAuthority> {

    /**
     * Two methods with identical arguments, told apart only by name.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserWithNoRole(String managerId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserWithoutNoRole(String managerId, QueryCondition queryCondition) throws Exception;

    /**
     * Takes a Set of department-role ids and a withDepRole flag.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRole(String managerId, Set<String> depRoleId, boolean withDepRole, QueryCondition queryCondition) throws Exception;

    /**
     * Department and post ids travel together, as elsewhere for department roles; the Not variant
     * below takes the same ids.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartmentAndPost(String managerId, String departmentId, String postId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfDepartmentOrPost(String managerId, String departmentId, String postId, QueryCondition queryCondition) throws Exception;

    /**
     * These take a Set of excluded department roles, one custom role id and an allowAnyDepRole
     * flag, in the same order for both.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndCustomRole(String managerId, Set<String> excludedDepRole, String customRoleId, boolean allowAnyDepRole, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfCustomRole(String managerId, Set<String> excludedDepRole, String customRoleId, boolean allowAnyDepRole, QueryCondition queryCondition) throws Exception;

    /**
     * Custom-role membership without any department-role arguments.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByCustomRole(String managerId, String customRoleId, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfCustomRole(String managerId, String customRoleId, QueryCondition queryCondition) throws Exception;

    /**
     * Product-type searches pair a UserProductTypeKey with an active flag; the Between forms
     * instead take a lowerKey and a List of upperKeys.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndUserProductType(String managerId, Set<String> depRoleIds, boolean allowAnyDepRole, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfUserProductType(String managerId, Set<String> excludedDepRoleIds, boolean allowAnyDepRole, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception;

    /**
     * Same excluded-roles and allowAnyDepRole arguments as the custom-role searches, followed by a
     * lower key and a list of upper keys.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndBetweenUserProductTypes(String managerId, Set<String> excludedDepRoleIds, boolean allowAnyDepRole, UserProductTypeKey lowerKey, List<UserProductTypeKey> upperKeys, QueryCondition queryCondition) throws Exception;

    /**
     * The manager-wide product-type searches drop the department-role arguments but keep the key
     * and active flag.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByUserProductType(String managerId, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfUserProductType(String managerId, UserProductTypeKey productTypeKey, boolean active, QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findBetweenUserProductTypes(String managerId, UserProductTypeKey lowerKey, List<UserProductTypeKey> upperKeys, QueryCondition queryCondition) throws Exception;

    /**
     * Here the caller's condition comes first and managerId second, the reverse of the user
     * searches above; keep that order in mind when calling.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition queryCondition, String managerId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerCustomRoleQueryCondition(QueryCondition queryCondition, String managerId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerDepRoleQueryCondition(QueryCondition queryCondition, String managerId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    QueryCondition createManagerDepartmentQueryCondition(QueryCondition queryCondition, String managerId) throws Exception;

    /**
     * Returns department roles as a plain List with no total count.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findManagerDepRole(QueryCondition queryCondition, String managerId) throws Exception;

    /**
     * WithFake and WithoutFake take identical arguments and both return Departments.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findManagerDepartmentsWithFake(QueryCondition queryCondition, String managerId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findManagerDepartmentsWithoutFake(QueryCondition queryCondition, String managerId) throws Exception;

    /**
     * Same condition-first order as the builders above, returning custom roles as a list.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<CustomRole> findManagerCustomRole(QueryCondition queryCondition, String managerId) throws Exception;
}
