/*
 * Builds the department lists and trees a super user sees, read from every stored department and
 * each marked as administered. Each public query builds a QueryCondition sorted by name and hands
 * it to findDepartments or findManagedDepartments. The result then goes through withDetails, which
 * gives any department without authority details one accepted grade authority detail. The two
 * roots are never read from storage: root builds them in memory and accepts or rejects them by
 * managesRoot. A subclass that overrides the two finders and managesRoot changes every public
 * route at once.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.utils.controller.DepartmentController;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments a super user sees: all of them, each administered (an accepted grade
 * authority). The protected finders are where a manager's subclass narrows them.
 */
public class SuperDepartmentController implements DepartmentController {

    /**
     * Shared instance. The constructor is protected, so other code uses this one or a subclass.
     */
    public static final SuperDepartmentController KEY = new SuperDepartmentController();

    protected SuperDepartmentController() {
    }

    @Override
    public Department getDepartmentRoot(String managerId) throws Exception {
        return root(DecCst.DEPARTMENT_TREE_ROOT_ID, managerId);
    }

    @Override
    public Department getDepRoleRoot(String managerId) throws Exception {
        return root(DecCst.DEPARTMENT_ROLE_TREE_ROOT_ID, managerId);
    }

    @Override
    public Department[] getDepartmentsUnderParentDepartment(String managerId, String parentId) throws Exception {
        // Limits the result to direct children of parentId. It goes through findDepartments rather
        // than the managed finder, so a subclass can keep the ancestors needed to reach
        // administered departments.
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.eq("parentId", parentId)).addSort("name");
        return withDetails(findDepartments(managerId, condition)).toArray(new Department[0]);
    }

    @Override
    public Department[] searchDepartments(String managerId, String keyword) throws Exception {
        return withDetails(findManagedDepartments(managerId, searchCondition(keyword))).toArray(new Department[0]);
    }

    @Override
    public DataList<Department> searchDepartments(String managerId, int page, int pageSize, String keyword) throws Exception {
        // Fetches every match and pages in memory. With 23 matches, page 3 and pageSize 10, from
        // is 20 and to is 23. Page 1 or below clamps from to 0, and a page past the end gives an
        // empty list. A pageSize of 0 or less returns everything from from onward. totalCount is
        // always the full number of matches.
        List<Department> all = withDetails(findManagedDepartments(managerId, searchCondition(keyword)));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * pageSize));
        int to = pageSize > 0 ? Math.min(all.size(), from + pageSize) : all.size();
        return new DataList<Department>().list(new ArrayList<Department>(all.subList(from, to))).totalCount(all.size());
    }

    @Override
    public Department[] getDepartmentTree(String managerId) throws Exception {
        // Returns every department in one flat list sorted by name, with no parent restriction.
        return withDetails(findDepartments(managerId, QueryFactory.create().addSort("name"))).toArray(new Department[0]);
    }

    /**
     * The departments to show, with the not administered ancestors of administered ones.
     */
    protected List<Department> findDepartments(String managerId, QueryCondition condition) throws Exception {
        return AuthorityContext.getInstance().getDepartmentController().find(condition);
    }

    /**
     * The administered departments alone.
     */
    protected List<Department> findManagedDepartments(String managerId, QueryCondition condition) throws Exception {
        return AuthorityContext.getInstance().getDepartmentController().find(condition);
    }

    /**
     * Decides whether the roots built by root are accepted or rejected. The super user always
     * administers them.
     */
    protected boolean managesRoot(String managerId) throws Exception {
        return true;
    }

    private Department root(String id, String managerId) throws Exception {
        // Creates a new department object on each call, with the given tree root id and a
        // localised name.
        Department root = new Department().id(id).name(InterProviderFactory.getProvider().getLocText("Dec-Department_Root_Name"));
        root.setAuthorityDetailList(details(managesRoot(managerId) ? AuthorityValue.ACCEPT : AuthorityValue.REJECT));
        return root;
    }

    private static QueryCondition searchCondition(String keyword) {
        return QueryFactory.create().addRestriction(RestrictionFactory.like("name", keyword)).addSort("name");
    }

    private static List<Department> withDetails(List<Department> departments) {
        for (Department department : departments) {
            // Keeps details that are already set and fills only null or empty lists. The
            // departments are changed in place, so no department comes back without a grade
            // detail.
            if (department.getAuthorityDetailList() == null || department.getAuthorityDetailList().isEmpty()) {
                department.setAuthorityDetailList(details(AuthorityValue.ACCEPT));
            }
        }
        return departments;
    }

    private static List<AuthorityDetail> details(AuthorityValue value) {
        List<AuthorityDetail> details = new ArrayList<AuthorityDetail>();
        // Builds a new list on each call, so no two departments share one detail list.
        details.add(new AuthorityDetail().authorityType(AuthorizeAuthorityType.TYPE).authorityValue(value));
        return details;
    }
}
