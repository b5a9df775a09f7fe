/*
 * Declares post storage on top of BaseController, plus department membership, which
 * PostControllerImpl records as a dep role pairing a department id with a post id; the annotation
 * tags each method as DML or a query.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.Post;
import com.fr.stable.db.annotation.DataOperatorAction;
import com.fr.stable.query.condition.QueryCondition;

import java.util.List;

/**
 * Posts, and the department roles that put a post into a department.
 */
public interface PostController extends BaseController<Post> {

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void addPostToDepartment(String postId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.DML)
    void removePostFromDepartment(String postId, String departmentId) throws Exception;

    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    List<Post> findByDepartment(String departmentId, QueryCondition condition) throws Exception;

    /**
     * Returns a long count of the posts matching the condition instead of loading the rows.
     */
    @DataOperatorAction(actionType = DataOperatorAction.ActionType.QUERY)
    long getPostCount(QueryCondition condition) throws Exception;
}
