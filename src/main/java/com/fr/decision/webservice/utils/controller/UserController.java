/*
 * User queries scoped by managerId, with different implementations for super users and graded
 * managers. The page methods take a UserPageQueryBasicParam, and the findAll methods take a bare
 * keyword. Variants narrow the users by department post, custom role, product key or a department
 * filter, and the InDepRoles variants combine a role or product key with that filter.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.User;
import com.fr.decision.webservice.impl.user.UserPageQueryBasicParam;
import com.fr.decision.webservice.impl.user.UserProductTypeQueryParam;
import com.fr.decision.webservice.impl.user.UserQueryDepFilterParam;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;

/**
 * The users a manager may see. Each notOf flag switches from the members of a department post,
 * custom role or product type to the users outside it, who could be added.
 */
public interface UserController {

    QueryCondition createManagerUserQueryConditionWithNoRole(QueryCondition condition, String managerId) throws Exception;

    /**
     * Runs a condition the caller built, within the manager's scope.
     */
    DataList<User> findPageUsers(String managerId, UserPageQueryBasicParam basicParam, QueryCondition condition) throws Exception;

    /**
     * Users whose user name or real name equals the keyword come first, then the other matches.
     */
    DataList<User> findPageUsersPerfectMatch(String managerId, UserPageQueryBasicParam basicParam, Restriction... restrictions) throws Exception;

    /**
     * The depFilterParam limits the users to departments, and the restrictions add further
     * filters.
     */
    DataList<User> findPageUsersByDepRoles(String managerId, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, Restriction... restrictions) throws Exception;

    /**
     * notOf true lists the users outside the department post instead of its members.
     */
    DataList<User> findPageUsersByDepartmentPost(String managerId, String departmentId, String postId, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception;

    /**
     * The unpaged form, narrowed by keyword instead of page parameters.
     */
    DataList<User> findAllUsersByDepartmentPost(String managerId, String departmentId, String postId, String keyword, boolean notOf) throws Exception;

    DataList<User> findPageUsersByCustomRole(String managerId, String roleId, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception;

    DataList<User> findAllUsersByCustomRole(String managerId, String roleId, String keyword, boolean notOf) throws Exception;

    /**
     * Members of the role, or with notOf the non-members, who also pass the department filter.
     */
    DataList<User> findPageUsersInDepRolesByCustomRole(String managerId, String roleId, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception;

    DataList<User> findAllUsersInDepRolesByCustomRole(String managerId, String roleId, String keyword, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception;

    /**
     * Users holding the product type from productParam, or with notOf the users without it.
     */
    DataList<User> findPageUsersByProductKey(String managerId, UserProductTypeQueryParam productParam, UserPageQueryBasicParam basicParam, boolean notOf) throws Exception;

    DataList<User> findPageUsersInDepRolesByProductKey(String managerId, UserProductTypeQueryParam productParam, UserPageQueryBasicParam basicParam, UserQueryDepFilterParam depFilterParam, boolean notOf) throws Exception;
}
