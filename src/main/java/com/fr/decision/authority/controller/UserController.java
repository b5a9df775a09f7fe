/*
 * Declares user storage on top of BaseController: membership of users in departments, posts, dep
 * roles and custom roles, per-user product types, password change time and history, and extra
 * properties. Most finders return DataList, which carries a page of users together with a total
 * count, and combine a membership test with the caller's QueryCondition. Most adds and removes
 * have a single-user form and a batch form that takes a list of user ids for one target. The
 * annotation tags each method as a query or DML.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.ExtraProperty;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PasswordHistoryListKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, their memberships in departments, posts and custom roles, and their extra properties.
 */
public interface UserController extends BaseController<User> {

    /**
     * Selects users by both a department id and a post id; in PostControllerImpl such a department
     * and post pair is one dep role.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartmentAndPost(String departmentId, String postId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepartment(String departmentId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByCustomRole(String customRoleId, QueryCondition condition) throws Exception;

    /**
     * Returns a plain List with no total count, unlike the DataList finders; the second overload
     * takes a role id and a raw Class, so any class compiles as the authority argument.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<User> findByAuthority(String authorityId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<User> findByAuthority(String roleId, Class authority, QueryCondition condition) throws Exception;

    /**
     * The batch form below applies the same department and post to every user id in the list.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToDepartmentAndPost(String userId, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserToDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToDepartment(String userId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToPost(String userId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserToCustomRole(String userId, String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserToCustomRole(List<String> userIds, String customRoleId) throws Exception;

    /**
     * Removal mirrors the add methods, with the same single and batch shapes for
     * department-and-post and for custom roles.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromDepartmentAndPost(String userId, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserFromDepartmentAndPost(List<String> userIds, String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromDepartment(String userId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromPost(String userId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserFromCustomRole(String userId, String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserFromCustomRole(List<String> userIds, String customRoleId) throws Exception;

    /**
     * Bulk update: the attribute map applies to every user the condition matches instead of to one
     * User object.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void update(Map<String, Object> attributes, QueryCondition condition) throws Exception;

    /**
     * Product type methods take a UserProductTypeKey; lookups and removals have forms with the
     * isTypeKeyStrict flag, and the Between finders take a list of keys to exclude as well.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findBetweenUserProductTypes(UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addUserProductType(String userId, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchAddUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception;

    /**
     * Password data are kept per user under a typed key, a Date for the change time and a list of
     * strings for the history.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addPasswordChangeTime(String userId, PasswordChangeTimeKey typeKey, Date passwordChangeTime) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updatePasswordHistoryList(String userId, PasswordHistoryListKey typeKey, List<String> passwordHistoryList) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserProductType(String userId, UserProductTypeKey typeKey) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey) throws Exception;

    /**
     * Overload of removeUserProductType that also takes isTypeKeyStrict; the two-argument form
     * above has no flag.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeUserProductType(String userId, UserProductTypeKey typeKey, boolean isTypeKeyStrict) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void batchRemoveUserProductType(List<String> userIds, UserProductTypeKey typeKey, boolean isTypeKeyStrict) throws Exception;

    /**
     * Takes the same department and post ids as findByDepartmentAndPost and, like it, returns a
     * DataList.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfDepartmentOrPost(String departmentId, String postId, QueryCondition condition) throws Exception;

    /**
     * These finders take a set of dep role ids with the lookFor flag and combine it with a custom
     * role id or a product type key; the InDepRoleAndNotOf variants take the same inputs.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndCustomRole(Set<String> depRoleIds, String customRoleId, boolean lookFor, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfCustomRole(Set<String> depRoleIds, String customRoleId, boolean lookFor, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findByDepRoleAndUserProductType(Set<String> depRoleIds, boolean lookFor, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndNotOfUserProductType(Set<String> depRoleIds, boolean lookFor, UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfCustomRole(String customRoleId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNotOfUserProductType(UserProductTypeKey typeKey, boolean isTypeKeyStrict, QueryCondition condition) throws Exception;

    /**
     * The StandAlong finders take only a condition or product type keys, with no dep role or
     * custom role ids.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUser(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserWithProductType(UserProductTypeKey typeKey, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserNotOfProductType(UserProductTypeKey typeKey, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findNoDepRoleUser(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserOfDepRoleAndStandAlong(Set<String> depRoleIds, QueryCondition condition) throws Exception;

    /**
     * Takes a set of custom role ids, where the other custom role finders take a single id.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findUserOfCustomRoleAndStandAlong(Set<String> customRoleIds, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRole(Set<String> depRoleIds, boolean lookFor, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findStandAlongUserAndBetweenProductTypes(UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<User> findInDepRoleAndBetweenUserProductTypes(Set<String> depRoleIds, boolean lookFor, UserProductTypeKey typeKey, List<UserProductTypeKey> excludeTypeKeys, QueryCondition condition) throws Exception;

    /**
     * Returns only the id string for a username, not a User.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    String getIdByUsername(String username) throws Exception;

    /**
     * A yes-or-no membership check that returns no user data.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    boolean isUserInCustomRole(String userId, String customRoleId) throws Exception;

    /**
     * Extra properties are read by condition as a list and written back one ExtraProperty at a
     * time.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<ExtraProperty> findUserExtraProperty(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateUserExtraProperty(ExtraProperty property) throws Exception;

    /**
     * Counts the users matching the condition as a long, like getPostCount for posts.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getUserCount(QueryCondition condition) throws Exception;

    /**
     * DML over the users the condition matches; PostControllerImpl, by contrast, recomputes a
     * post's alias from its name inside add and update.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void refreshAlias(QueryCondition condition) throws Exception;
}
