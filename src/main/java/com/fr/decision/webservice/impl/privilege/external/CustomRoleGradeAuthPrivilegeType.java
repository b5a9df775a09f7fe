/*
 * Describes delegated administration over custom roles as the external type "gradeRole", with its
 * own locale keys. It names RoleType.CUSTOM as the kind of role being administered.
 */
package com.fr.decision.webservice.impl.privilege.external;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.query.QueryFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Delegated administration of custom roles: the entities are the roles a manager may administer.
 */
public class CustomRoleGradeAuthPrivilegeType extends GradeAuthPrivilegeType {

    /**
     * Single shared instance, since the constructor is private.
     */
    public static final CustomRoleGradeAuthPrivilegeType KEY = new CustomRoleGradeAuthPrivilegeType();

    private CustomRoleGradeAuthPrivilegeType() {
    }

    @Override
    public String externalType() {
        return "gradeRole";
    }

    @Override
    public String externalPrivilegeLocaleKey() {
        return "Dec-Authority_Grade_Custom_Role";
    }

    @Override
    public String externalPrivilegeDetailLocaleKey() {
        return "Dec-Authority_Grade_Custom_Role_Detail";
    }

    @Override
    RoleType gradedRoleType() {
        return RoleType.CUSTOM;
    }

    @Override
    Set<String> existingIds(Set<String> ids) throws Exception {
        Set<String> roleIds = new HashSet<String>();
        // Runs one findIn query over all the given ids and collects the ids of the custom roles
        // found. Ids with no matching role are dropped, and the result is a new set.
        for (CustomRole role : AuthorityContext.getInstance().getCustomRoleController().findIn("id", ids, QueryFactory.create())) {
            roleIds.add(role.getId());
        }
        return roleIds;
    }
}
