/*
 * Narrows SuperPostController to a grade manager: the department role scope comes from the grade
 * authority, the all-posts view is off, and department lookups go through
 * GradeDepartmentController.KEY.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;

/**
 * The posts and department posts of the department roles a manager who is no super user
 * administers.
 */
public class GradePostController extends SuperPostController {

    public static final GradePostController KEY = new GradePostController();

    private GradePostController() {
    }

    @Override
    protected QueryCondition depRoleScope(String managerId) throws Exception {
        // Starts from an empty condition, so the scope holds only the grade authority's
        // restrictions.
        return GradeUserController.grade().createManagerDepRoleQueryCondition(QueryFactory.create(), managerId);
    }

    @Override
    protected boolean seesAllPosts() {
        return false;
    }

    @Override
    protected SuperDepartmentController departmentController() {
        return GradeDepartmentController.KEY;
    }
}
