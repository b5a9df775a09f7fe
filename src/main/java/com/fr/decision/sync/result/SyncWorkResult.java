/*
 * Holds, for one role type, the names one sync work failed and the names whose conflict with
 * another source it covered. All three references are fixed at construction.
 */
package com.fr.decision.sync.result;

import com.fr.decision.authority.base.constant.RoleType;

import java.util.Set;

/**
 * One sync work's outcome: the names that failed and those whose source conflict was covered.
 */
public class SyncWorkResult {

    private final RoleType roleType;
    private final Set<String> failedNames;
    private final Set<String> coveredNames;

    /**
     * The sets are kept as passed, not copied.
     */
    public SyncWorkResult(RoleType roleType, Set<String> failedNames, Set<String> coveredNames) {
        this.roleType = roleType;
        this.failedNames = failedNames;
        this.coveredNames = coveredNames;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public Set<String> getFailedNames() {
        return failedNames;
    }

    public Set<String> getCoveredNames() {
        return coveredNames;
    }
}
