/*
 * Read-only department queries scoped by managerId: the virtual roots, the children of a parent,
 * keyword searches and the whole tree.
 */
package com.fr.decision.webservice.utils.controller;

import com.fr.decision.authority.data.Department;
import com.fr.stable.query.data.DataList;

/**
 * The departments a manager may see, with the manager's grade authority on each.
 */
public interface DepartmentController {

    /**
     * The virtual root of the department tree.
     */
    Department getDepartmentRoot(String managerId) throws Exception;

    /**
     * The virtual root of the department-post tree.
     */
    Department getDepRoleRoot(String managerId) throws Exception;

    /**
     * A null parent gives the top-level departments.
     */
    Department[] getDepartmentsUnderParentDepartment(String managerId, String parentId) throws Exception;

    Department[] searchDepartments(String managerId, String keyword) throws Exception;

    /**
     * The paged form of the keyword search above, which returns a DataList page instead of an
     * array.
     */
    DataList<Department> searchDepartments(String managerId, int page, int pageSize, String keyword) throws Exception;

    /**
     * The whole department tree the manager may see, as a single array.
     */
    Department[] getDepartmentTree(String managerId) throws Exception;
}
