/*
 * Read-only queries for the posts and department-post items a manager may see, returned as arrays
 * or as DataList pages; super users and graded managers get different implementations from
 * ControllerFactory.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Post;
import com.fr.stable.query.data.DataList;

/**
 * The posts and department posts a manager may see.
 */
public interface PostController {

    /**
     * The posts of a department; a null or root department gives every post.
     */
    Post[] getPositions(String managerId, String departmentId) throws Exception;

    /**
     * The posts of a department (null: every post) whose name holds the keyword (empty: all).
     */
    Post[] getPositionsUnderParentDepartment(String managerId, String parentId, String keyword) throws Exception;

    /**
     * The child departments and the posts of a department; null gives the top level.
     */
    DepItem[] getDepPositionsUnderParentDepartment(String managerId, String parentId) throws Exception;

    /**
     * Departments and department posts whose name holds the keyword, paged from page 1, of the
     * given creation types (none: all).
     */
    DataList<DepItem> searchDepRoles(String managerId, int page, int pageSize, String keyword, OperationType... operationTypes) throws Exception;

    /**
     * The array form of the search, with no paging and no creation-type filter.
     */
    DepItem[] searchDepRoles(String managerId, String keyword) throws Exception;

    /**
     * The whole department-post tree the manager may see, as DepItem values.
     */
    DepItem[] getDepartmentPostTree(String managerId) throws Exception;
}
