/*
 * Loads every department into a map by id once, then derives each path by walking parent links
 * with memoisation. It compares each derived path with the stored value and updates only the rows
 * that differ. checkDepRoleFullPath reloads the departments and builds each department-role path
 * from its department's stored path, which is why it must follow the department pass.
 */
package com.fr.decision.authority.tool;

import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Recomputes the stored full paths from the parent links and writes back the ones that differ. A
 * full path holds the ancestor department ids from the top down, joined by "-_-"; a top-level
 * department has an empty one.
 */
public class AuthorityFullPathCheckerUtils {

    private static final String SEPARATOR = "-_-";

    private AuthorityFullPathCheckerUtils() {
    }

    /**
     * A parent that does not exist, or a loop in the parent links, ends the path there.
     */
    public static void checkDepartmentFullPath(ControllerSession session) throws Exception {
        // One query for all departments; every parent lookup after this is a map read.
        Map<String, DepartmentEntity> departments = findDepartments(session);
        Map<String, String> paths = new HashMap<String, String>();
        for (DepartmentEntity department : departments.values()) {
            // The paths map is shared across the loop, so each department is resolved once; the
            // visiting set is fresh for each start department.
            String fullPath = fullPath(department, departments, paths, new HashSet<String>());
            // Null and empty count as equal, so a top-level department stored with a null path is
            // not rewritten.
            if (!same(fullPath, department.getFullPath())) {
                session.getDepartmentDAO().update(department.fullPath(fullPath));
            }
        }
    }

    /**
     * A department role takes its department's full path; a post role adds the department id. The
     * root and roles of missing departments are left as they are. Run it after
     * checkDepartmentFullPath.
     */
    public static void checkDepRoleFullPath(ControllerSession session) throws Exception {
        Map<String, DepartmentEntity> departments = findDepartments(session);
        List<DepRoleEntity> depRoles = session.getDepRoleDAO().find(QueryFactory.create());
        for (DepRoleEntity depRole : depRoles) {
            DepartmentEntity department = departments.get(depRole.getDepartmentId());
            if (department == null) {
                continue;
            }
            // A null department path becomes empty, so the role is never given null.
            String fullPath = StringUtils.isEmpty(department.getFullPath()) ? "" : department.getFullPath();
            if (StringUtils.isNotEmpty(depRole.getPostId())) {
                // For example, department D with path "R" gives a post role the path "R-_-D"; a
                // top-level D gives just "D".
                fullPath = StringUtils.isEmpty(fullPath) ? department.getId() : fullPath + SEPARATOR + department.getId();
            }
            if (!same(fullPath, depRole.getFullPath())) {
                session.getDepRoleDAO().update(depRole.fullPath(fullPath));
            }
        }
    }

    /**
     * Keyed by id; if ids repeat, the last row returned by the DAO wins.
     */
    private static Map<String, DepartmentEntity> findDepartments(ControllerSession session) throws Exception {
        Map<String, DepartmentEntity> departments = new HashMap<String, DepartmentEntity>();
        for (DepartmentEntity department : session.getDepartmentDAO().find(QueryFactory.create())) {
            departments.put(department.getId(), department);
        }
        return departments;
    }

    private static String fullPath(DepartmentEntity department, Map<String, DepartmentEntity> departments,
                                   Map<String, String> paths, Set<String> visiting) {
        // A cached path ends the walk at once; each department is cached only after its parent has
        // been resolved.
        String cached = paths.get(department.getId());
        if (cached != null) {
            return cached;
        }
        DepartmentEntity parent = department.getParentId() != null ? departments.get(department.getParentId()) : null;
        String fullPath = "";
        // visiting.add fails only when this department is already on the current walk, which stops
        // a loop of parent links from recursing forever. For example, with R at top level, D under
        // R and E under D, the paths are "" for R, "R" for D and "R-_-D" for E.
        if (parent != null && visiting.add(department.getId())) {
            String parentPath = fullPath(parent, departments, paths, visiting);
            fullPath = StringUtils.isEmpty(parentPath) ? parent.getId() : parentPath + SEPARATOR + parent.getId();
        }
        paths.put(department.getId(), fullPath);
        return fullPath;
    }

    private static boolean same(String a, String b) {
        return StringUtils.isEmpty(a) ? StringUtils.isEmpty(b) : a.equals(b);
    }
}
