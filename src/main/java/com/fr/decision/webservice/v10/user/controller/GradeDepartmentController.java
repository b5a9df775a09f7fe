/*
 * Plugs grade authority lookups, reached through GradeUserController.grade(), into the hooks of
 * SuperDepartmentController, so a grade manager's department queries run only within that
 * manager's reach. KEY is the one instance, built at class load behind a private constructor.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.web.constant.DecCst;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;

/**
 * The departments a manager who is no super user sees: those the grade authority reaches, and
 * their ancestors as rejected placeholders that keep the tree connected.
 */
public class GradeDepartmentController extends SuperDepartmentController {

    public static final GradeDepartmentController KEY = new GradeDepartmentController();

    private GradeDepartmentController() {
    }

    @Override
    protected List<Department> findDepartments(String managerId, QueryCondition condition) throws Exception {
        // Uses the WithFake lookup, while findManagedDepartments below uses WithoutFake; both take
        // the caller's condition and the manager id.
        return GradeUserController.grade().findManagerDepartmentsWithFake(condition, managerId);
    }

    @Override
    protected List<Department> findManagedDepartments(String managerId, QueryCondition condition) throws Exception {
        return GradeUserController.grade().findManagerDepartmentsWithoutFake(condition, managerId);
    }

    @Override
    protected boolean managesRoot(String managerId) throws Exception {
        // Asks for the manager's department roles restricted to the tree root id; a null or empty
        // answer means the root is not managed.
        List<DepRole> roots = GradeUserController.grade().findManagerDepRole(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("id", DecCst.DEPARTMENT_ROLE_TREE_ROOT_ID)), managerId);
        return roots != null && !roots.isEmpty();
    }
}
