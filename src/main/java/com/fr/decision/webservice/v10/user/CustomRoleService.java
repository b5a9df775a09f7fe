/*
 * Turns a CustomRole from the custom role controller into a RoleBean holding its id, name,
 * description and creation type.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.webservice.bean.user.RoleBean;

/**
 * Custom roles: named groups of users.
 */
public class CustomRoleService {

    private static final CustomRoleService INSTANCE = new CustomRoleService();

    public static CustomRoleService getInstance() {
        return INSTANCE;
    }

    /**
     * Null for an unknown role.
     */
    public RoleBean getCustomRole(String roleId) throws Exception {
        CustomRole role = AuthorityContext.getInstance().getCustomRoleController().getById(roleId);
        if (role == null) {
            return null;
        }
        // The creation type goes into the bean in integer form, so a found role must have a
        // non-null creation type.
        return new RoleBean(role.getId(), role.getName(), role.getDescription(), role.getCreationType().toInteger());
    }
}
