/*
 * Declares the tree and authority operations shared by the controllers of each authority-entity
 * kind T, on top of BaseController's record access. Reads walk the entity tree by id or gather the
 * authorities held by one user, custom role, department role or post; writes set, clear or
 * overwrite authority values for those same holders. Each method carries its DataOperatorAction
 * kind, QUERY for reads and DML for writes, and may throw any Exception.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.AuthorityTreeNode;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Authorities of users, custom roles, department roles and posts on one kind of authority
 * entity, laid out as a tree. The kind is told apart by getAuthorityEntityType().
 */
public interface AuthorityController<T extends BaseAuthority> extends BaseController<T> {

    /**
     * An int code for the entity kind; ConnectionAuthorityControllerImpl, for one, returns
     * ConnectionAuthorityOperator.AUTH_TYPE here.
     */
    int getAuthorityEntityType();

    /**
     * Gives direct-child ids as a List narrowed by condition; findAllChildrenId below takes no
     * condition and returns a Set, so it carries no duplicates.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<String> findChildrenId(String id, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Set<String> findAllChildrenId(String id) throws Exception;

    /**
     * Returns a SubQuery instead of rows, for embedding in another query, for example through
     * RestrictionFactory.inQuery as CustomRoleControllerImpl does with its own subquery.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    SubQuery createAllManagerChildrenSubQuery(String userId, String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Set<String> findAllParentId(String id) throws Exception;

    /**
     * Takes the expand record as a plain BaseDataRecord and its kind as an int, not as a T.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateExpandData(BaseDataRecord expandRecord, int expandType) throws Exception;

    /**
     * findChildren and findParent return whole T records, where findChildrenId and findAllParentId
     * give only ids.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findChildren(String id, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    T findParent(String id) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findAuthorityTree(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeRecursive(QueryCondition condition) throws Exception;

    /**
     * Takes a tree node for one user and authority type and hands back an AuthorityTreeNode, so
     * callers work with the returned node.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    AuthorityTreeNode calculateByAuthorityTreeNode(String userId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception;

    /**
     * The findByUser overloads differ only in which of authority type, attachDetail and
     * attachFakeAuthority the caller fixes; in the last one the types come as varargs after the
     * condition, since Java allows varargs only as the final parameter.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUserWithFakeAuthority(String user, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUserWithoutFakeAuthority(String user, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, AuthorityType authorityType, boolean attachDetail, boolean attachFakeAuthority, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByUser(String userId, boolean attachDetail, boolean attachFakeAuthority, QueryCondition condition, AuthorityType... authorityTypes) throws Exception;

    /**
     * The custom-role lookups follow the first three findByUser shapes, with no fake-authority
     * variant.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByCustomRole(String customRoleId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception;

    /**
     * Post lookups come in a two-argument and a four-argument form; the latter adds authority type
     * and attachDetail together.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByPost(String postId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByPost(String postId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception;

    /**
     * A department role is addressed by departmentId and postId together; findByDepartment takes
     * the department alone and findByRootDepartment takes no id at all.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByDepartmentAndPost(String departmentId, String postId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByDepartmentAndPost(String departmentId, String postId, AuthorityType authorityType, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByDepartment(String departmentId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<T> findByRootDepartment(QueryCondition condition) throws Exception;

    /**
     * Each set...AuthorityValue method writes one AuthorityValue for one holder on one entity id
     * and authority type; the overloads with removeSubTree let the caller set that flag, which the
     * shorter forms do not expose.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setUserAuthorityValue(String userId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setUserAuthorityValue(String userId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception;

    /**
     * Takes only the user id, unlike the overload below that also names the entity and authority
     * type to clear.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearUserAuthorityValue(String userId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearUserAuthorityValue(String userId, String authorityEntityId, AuthorityType authorityType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setCustomAuthorityValue(String customRoleId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setCustomAuthorityValue(String customRoleId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearCustomAuthorityValue(String customRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearCustomAuthorityValue(String customRoleId, String authorityEntityId, AuthorityType authorityType) throws Exception;

    /**
     * Department-role writes need both departmentId and postId; among the setters here only this
     * one offers enableFakeAuthority, in its longest overload.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree, boolean enableFakeAuthority) throws Exception;

    /**
     * Posts are set without a department id, apart from the department-role setters above.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setPostAuthorityValue(String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void setPostAuthorityValue(String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception;

    /**
     * Clears for a department role again take both ids, with or without a named entity and
     * authority type.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearDepAuthorityValue(String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearDepAuthorityValue(String departmentId, String postId, String authorityEntityId, AuthorityType authorityType) throws Exception;

    /**
     * The general clear: the roles come as a Restriction plus their RoleType, with a tree root id
     * and a Set of authority types, so one call can cover several types.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void clearAuthorityWithRoleRestriction(Restriction roleRestriction, String authorityEntityId, RoleType roleType, String treeRootId, Set<AuthorityType> authorityTypeSet) throws Exception;

    /**
     * Answers a yes-or-no question for one user, authority id and type, returning a boolean rather
     * than records.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    boolean doesUserHaveAuthority(String userId, String authorityId, AuthorityType authorityType) throws Exception;

    /**
     * Batch form of the single-id lookup below: takes a list of ids and returns a Map of String
     * keys to record lists instead of one list.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Map<String, List<AuthorityRecord>> findAuthorityRecord(List<String> idList) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<AuthorityRecord> findAuthorityRecord(String authorityId) throws Exception;

    /**
     * roleTypeDetails is an Integer array, so its elements are boxed values.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType, Integer[] roleTypeDetails) throws Exception;

    /**
     * Takes a whole record list for one authority id, the same shape findAuthorityRecord(String)
     * returns, so records read there can be passed back here.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void overwriteAuthorityRecord(String authorityId, List<AuthorityRecord> recordList) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getAuthorityCount(QueryCondition condition) throws Exception;
}
