/*
 * Declares access to departments and to department roles, each a department paired with an
 * optional post. Tree reads go by parent or child id, lookups run by user, post or authority,
 * DepRole records have their own reads, pages and removes, and maintenance writes refresh full
 * paths and aliases.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.List;
import java.util.Set;

/**
 * Departments, their tree and their department roles (a department with or without a post).
 */
public interface DepartmentController extends BaseController<Department> {

    /**
     * Takes no condition at all, so the caller cannot narrow which departments it covers.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void updateDepartmentFullPath() throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByPost(String postId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findChildren(String parentId, QueryCondition condition) throws Exception;

    /**
     * Same arguments as findChildren, but answers with a boolean only.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    boolean hasChildren(String parentId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    Department findParent(String departmentId) throws Exception;

    /**
     * findByUser returns Department records, while findDepRoleByUser below returns DepRole pairs
     * and takes no condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findByUser(String userId, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRoleByUser(String userId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findByAuthority(String authorityId, QueryCondition condition) throws Exception;

    /**
     * The extra Class argument is a raw type, so any Class object compiles here.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findByAuthority(String authorityId, Class clazz, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeWithoutChildren(QueryCondition condition) throws Exception;

    /**
     * findDepTree yields DepItem values while findDepartmentTree yields Department records for the
     * same kind of condition.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepItem> findDepTree(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findDepartmentTree(QueryCondition condition) throws Exception;

    /**
     * A department role can be fetched by its department and post ids together or, below, by its
     * own id.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRole(String departmentId, String postId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DepRole getDepRoleById(String depRoleId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRole(QueryCondition condition) throws Exception;

    /**
     * Returns one page of department roles with the total count, as findWithTotalCount does for
     * departments.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    DataList<DepRole> findDepRoleWithTotalCount(QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removeDepRole(QueryCondition condition) throws Exception;

    /**
     * findHasChild and findHasPost share one shape: a Set of parent ids plus a condition, answered
     * with Departments.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findHasChild(Set<String> parentIds, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Department> findHasPost(Set<String> parentIds, QueryCondition condition) throws Exception;

    /**
     * fieldName names the DepRole field the ids are tested against, so one method serves lookups
     * by different id fields.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<DepRole> findDepRoleIn(String fieldName, Set<String> ids, QueryCondition condition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void refreshAlias(QueryCondition queryCondition) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getDepartmentCount(QueryCondition condition) throws Exception;
}
