/*
 * An immutable pair of department role ids and a flag, passed to user queries to limit results by
 * department.
 */
package com.fr.decision.webservice.impl.user;

import java.util.HashSet;
import java.util.Set;

/**
 * Limits a user list to members of the department roles, and, when noDepRoleIncluded, to the
 * users in no department as well.
 */
public class UserQueryDepFilterParam {

    private final Set<String> depRoleIds;
    private final boolean noDepRoleIncluded;

    public UserQueryDepFilterParam(Set<String> depRoleIds, boolean noDepRoleIncluded) {
        // Null becomes an empty set, so getDepRoleIds never returns null; a given set is kept as
        // is, not copied.
        this.depRoleIds = depRoleIds == null ? new HashSet<String>() : depRoleIds;
        this.noDepRoleIncluded = noDepRoleIncluded;
    }

    public Set<String> getDepRoleIds() {
        return depRoleIds;
    }

    public boolean isNoDepRoleIncluded() {
        return noDepRoleIncluded;
    }
}
