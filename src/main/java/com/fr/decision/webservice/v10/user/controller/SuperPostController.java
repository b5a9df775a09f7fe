/*
 * Lists posts and DepItem entries, each a department with an optional post, for the department
 * post tree, its children and its searches. Scope comes from two overridable hooks. depRoleScope
 * returns a fresh condition over department roles, or null for none, and seesAllPosts allows a
 * direct read of the post table; in this class both allow everything. Post lists go from
 * department roles to post ids and then to the posts themselves, sorted by name. Searches match
 * department and post names through subqueries, and the paged search adds the names of each
 * department's ancestors, read from its fullPath.
 */
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.web.constant.DecCst;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The posts and department posts a super user sees: all of them. A manager's subclass narrows
 * them to the department roles the grade authority reaches.
 */
public class SuperPostController implements PostController {

    /**
     * Shared instance. The constructor is protected, so subclasses provide the narrowed variants.
     */
    public static final SuperPostController KEY = new SuperPostController();

    /**
     * Separates the department ids inside a department's fullPath. pathNames splits on it.
     */
    private static final String PATH_DELIMITER = "-_-";

    protected SuperPostController() {
    }

    @Override
    public Post[] getPositions(String managerId, String departmentId) throws Exception {
        // A null keyword means no name filter.
        return getPositionsUnderParentDepartment(managerId, departmentId, null);
    }

    @Override
    public Post[] getPositionsUnderParentDepartment(String managerId, String parentId, String keyword) throws Exception {
        QueryCondition postCondition = QueryFactory.create().addSort("name");
        if (StringUtils.isNotEmpty(keyword)) {
            postCondition.addRestriction(RestrictionFactory.like("name", keyword));
        }
        // An empty parent or the tree root means posts of any department. If seesAllPosts also
        // holds, the post table is read directly and department roles are skipped.
        boolean anyDepartment = StringUtils.isEmpty(parentId) || DecCst.DEPARTMENT_TREE_ROOT_ID.equals(parentId);
        if (anyDepartment && seesAllPosts()) {
            return AuthorityContext.getInstance().getPostController().find(postCondition).toArray(new Post[0]);
        }
        // depRoleScope must return a new condition on each call, because the restrictions below
        // are added to it in place.
        QueryCondition scope = depRoleScope(managerId);
        if (scope == null) {
            return new Post[0];
        }
        // A department role with an empty postId stands for the department itself, so excluding
        // those keeps only department posts.
        scope.addRestriction(RestrictionFactory.neq("postId", ""));
        if (!anyDepartment) {
            scope.addRestriction(RestrictionFactory.eq("departmentId", parentId));
        }
        // A post held in several departments appears only once. The final order comes from the
        // name sort in findIn.
        Set<String> postIds = new LinkedHashSet<String>();
        for (DepRole depRole : AuthorityContext.getInstance().getDepartmentController().findDepRole(scope)) {
            postIds.add(depRole.getPostId());
        }
        // Returns early instead of running an in-query with no values.
        if (postIds.isEmpty()) {
            return new Post[0];
        }
        return AuthorityContext.getInstance().getPostController().findIn("id", postIds, postCondition).toArray(new Post[0]);
    }

    @Override
    public DepItem[] getDepPositionsUnderParentDepartment(String managerId, String parentId) throws Exception {
        List<DepItem> items = new ArrayList<DepItem>();
        // Child departments come first. They are read through departmentController, which a
        // subclass pairs with itself so the same narrowing applies.
        for (Department department : departmentController().getDepartmentsUnderParentDepartment(managerId, parentId)) {
            DepItem item = new DepItem();
            item.setDepartment(department);
            items.add(item);
        }
        // With a null parent, only departments are listed. Otherwise each post of that department
        // follows, tagged with the department's id.
        if (parentId != null) {
            for (Post post : getPositions(managerId, parentId)) {
                DepItem item = new DepItem();
                item.setPost(post);
                item.setPostDepartmentId(parentId);
                items.add(item);
            }
        }
        return items.toArray(new DepItem[0]);
    }

    /**
     * Departments and department posts whose names hold the keyword, each with the names of
     * the departments above it.
     */
    @Override
    public DataList<DepItem> searchDepRoles(String managerId, int page, int pageSize, String keyword, OperationType... operationTypes) throws Exception {
        QueryCondition condition = searchCondition(managerId, keyword);
        // A null scope means the manager sees no department roles, so the result is an empty page
        // with a total of 0.
        if (condition == null) {
            return new DataList<DepItem>().list(new ArrayList<DepItem>()).totalCount(0);
        }
        if (ArrayUtils.isNotEmpty(operationTypes)) {
            // Filters on creationType; when no operation types are given, any creation type
            // matches.
            condition.addRestriction(RestrictionFactory.in("creationType", Arrays.asList(operationTypes)));
        }
        // Within one fullPath, a department's own role, which has an empty postId, sorts ahead of
        // its posts.
        condition.addSort("fullPath").addSort("postId");
        if (page > 0 && pageSize > 0) {
            // Paging applies only when page and pageSize are both positive. For example, page 3
            // with size 20 skips 40 rows and takes 20, with the skip computed as a long. Otherwise
            // every match comes back.
            condition.skip((long) (page - 1) * pageSize).count(pageSize);
        }
        DataList<DepRole> depRoles = AuthorityContext.getInstance().getDepartmentController().findDepRoleWithTotalCount(condition);
        List<DepItem> items = new ArrayList<DepItem>();
        // Caches department names by id across the whole page, so shared ancestors are read only
        // once.
        Map<String, String> names = new HashMap<String, String>();
        for (DepRole depRole : depRoles.getList()) {
            // A role whose department or post can no longer be found is dropped. The total still
            // counts it, so a page can hold fewer items than pageSize.
            Department department = AuthorityContext.getInstance().getDepartmentController().getById(depRole.getDepartmentId());
            if (department == null) {
                continue;
            }
            DepItem item = new DepItem();
            item.setDepartment(department);
            List<String> parentNames = pathNames(department, names);
            if (StringUtils.isNotEmpty(depRole.getPostId())) {
                Post post = AuthorityContext.getInstance().getPostController().getById(depRole.getPostId());
                if (post == null) {
                    continue;
                }
                item.setPost(post);
                item.setPostDepartmentId(department.getId());
                // For a post item the department itself is added to the parent names. A department
                // item lists only the departments above it.
                parentNames.add(department.getName());
            }
            item.setParentNames(parentNames);
            items.add(item);
        }
        return new DataList<DepItem>().list(items).totalCount(depRoles.getTotalCount());
    }

    /**
     * The matching departments and department posts with every department above them.
     */
    @Override
    public DepItem[] searchDepRoles(String managerId, String keyword) throws Exception {
        QueryCondition condition = searchCondition(managerId, keyword);
        if (condition == null) {
            return new DepItem[0];
        }
        // This variant runs unpaged and has no operation type filter.
        return AuthorityContext.getInstance().getDepartmentController().findDepTree(condition).toArray(new DepItem[0]);
    }

    @Override
    public DepItem[] getDepartmentPostTree(String managerId) throws Exception {
        // The tree uses the scope alone with no name filter. A null scope gives an empty tree.
        QueryCondition scope = depRoleScope(managerId);
        if (scope == null) {
            return new DepItem[0];
        }
        return AuthorityContext.getInstance().getDepartmentController().findDepTree(scope).toArray(new DepItem[0]);
    }

    /**
     * The department roles the manager sees, or null for none.
     */
    protected QueryCondition depRoleScope(String managerId) throws Exception {
        // The base scope has no restrictions, so it matches every department role.
        return QueryFactory.create();
    }

    protected boolean seesAllPosts() {
        return true;
    }

    protected SuperDepartmentController departmentController() {
        return SuperDepartmentController.KEY;
    }

    private QueryCondition searchCondition(String managerId, String keyword) throws Exception {
        // Adds the keyword restriction to the manager's scope condition, so results never go
        // beyond the scope.
        QueryCondition condition = depRoleScope(managerId);
        if (condition == null) {
            return null;
        }
        SubQuery<DepartmentEntity> departments = new SubQuery<DepartmentEntity>(new DataColumn("id"), DepartmentEntity.class,
                RestrictionFactory.like("name", keyword));
        SubQuery<PostEntity> posts = new SubQuery<PostEntity>(new DataColumn("id"), PostEntity.class,
                RestrictionFactory.like("name", keyword));
        // A role matches in either of two cases: it is the department itself (empty postId) and
        // the department's name holds the keyword, or its post's name holds the keyword. Each name
        // test is a subquery on the id column of the department or post entity.
        return condition.addRestriction(RestrictionFactory.or(
                RestrictionFactory.and(RestrictionFactory.eq("postId", ""), RestrictionFactory.inQuery("departmentId", departments)),
                RestrictionFactory.inQuery("postId", posts)));
    }

    /**
     * The names of the departments above the department, top first.
     */
    private static List<String> pathNames(Department department, Map<String, String> names) throws Exception {
        List<String> result = new ArrayList<String>();
        if (StringUtils.isEmpty(department.getFullPath())) {
            return result;
        }
        // For example, the fullPath "a-_-b-_-c" of department c yields the names of a and b. Empty
        // segments and the department's own id are skipped.
        for (String id : department.getFullPath().split(PATH_DELIMITER)) {
            if (StringUtils.isEmpty(id) || id.equals(department.getId())) {
                continue;
            }
            String name = names.get(id);
            if (name == null) {
                Department parent = AuthorityContext.getInstance().getDepartmentController().getById(id);
                // A missing ancestor gets an empty name, which is cached too, so the list still
                // has one entry per ancestor id.
                name = parent == null ? StringUtils.EMPTY : parent.getName();
                names.put(id, name);
            }
            result.add(name);
        }
        return result;
    }
}
