/*
 * Describes delegated administration over departments and posts as the external type
 * "gradeDepartment", with its own locale keys. It names RoleType.DEP as the kind of role being
 * administered.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.stable.query.QueryFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Delegated administration of departments and posts: the entities are the department roles a manager may administer.
 */
public class DepRoleGradeAuthPrivilegeType extends GradeAuthPrivilegeType {

    /**
     * Single shared instance, since the constructor is private.
     */
    public static final DepRoleGradeAuthPrivilegeType KEY = new DepRoleGradeAuthPrivilegeType();

    private DepRoleGradeAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "gradeDepartment";
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Grade_Department";
    }

    @Override
    public String externalPrivilegeDetailLocaleKey() {
        return "Dec-Authority_Grade_Department_Detail";
    }

    @Override
    RoleType gradedRoleType() {
        return RoleType.DEP;
    }

    @Override
    Set<String> existingIds(Set<String> ids) throws Exception {
        Set<String> roleIds = new HashSet<String>();
        // Runs one findDepRoleIn query on the department controller over all given ids and
        // collects the ids of the department roles found. Ids with no match are dropped, and the
        // result is a new set.
        for (DepRole role : AuthorityContext.getInstance().getDepartmentController().findDepRoleIn("id", ids, QueryFactory.create())) {
            roleIds.add(role.getId());
        }
        return roleIds;
    }
}
