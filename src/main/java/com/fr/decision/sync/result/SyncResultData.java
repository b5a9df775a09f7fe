/*
 * Carries a sync's outcome as two maps from role type to record names, one of failures and one of
 * source conflicts resolved by covering. It is serializable, so it can be stored or sent whole.
 */
package com.fr.decision.sync.result;

import com.fr.decision.authority.base.constant.RoleType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of a personnel work such as a user sync, by role type: the names of the records
 * that failed, and of those whose conflict with another source was resolved by covering it.
 */
public class SyncResultData implements Serializable {

    private Map<RoleType, Set<String>> failedData;

    private Map<RoleType, Set<String>> successSourceConflictData;

    /**
     * Keeps both maps as given without copying, so later changes to them show through the getters.
     */
    public SyncResultData(Map<RoleType, Set<String>> failedData, Map<RoleType, Set<String>> successSourceConflictData) {
        this.failedData = failedData;
        this.successSourceConflictData = successSourceConflictData;
    }

    public Map<RoleType, Set<String>> getFailedData() {
        return failedData;
    }

    public Map<RoleType, Set<String>> getSuccessSourceConflictData() {
        return successSourceConflictData;
    }
}
