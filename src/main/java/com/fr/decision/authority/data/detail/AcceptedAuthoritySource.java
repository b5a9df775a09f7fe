/*
 * Collects the ids of the roles that granted an authority, grouped by role type. Each role type
 * gets its own insertion-ordered set, and addAuthoritySource is the only way to fill it.
 */
package com.fr.decision.authority.data.detail;

import com.fr.decision.authority.base.constant.RoleType;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The roles through which a user was granted an accepted authority on one object, by role type.
 */
public class AcceptedAuthoritySource {

    private Map<RoleType, Set<String>> roleIdMap = new HashMap<RoleType, Set<String>>();

    public void addAuthoritySource(RoleType roleType, String roleId) {
        // The set for a role type is created on its first id. For example, adding (t, "r1"), (t,
        // "r2") and then (t, "r1") leaves t mapped to [r1, r2]. The map is a plain HashMap.
        Set<String> roleIds = roleIdMap.get(roleType);
        if (roleIds == null) {
            roleIds = new LinkedHashSet<String>();
            roleIdMap.put(roleType, roleIds);
        }
        roleIds.add(roleId);
    }
}
