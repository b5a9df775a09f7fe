/*
 * Carries id sets between sync works in one run, keyed by the work's class, so a later work reads
 * what an earlier one recorded. The getters create and store an empty set on first read, so the
 * set returned is the live stored one and adding to it records ids. The department path map is one
 * shared value, not kept per work.
 */
package com.fr.decision.sync;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What each sync work hands to the works after it, by the work's class: ids that failed, platform
 * ids that the data set replaced, ids moved to soft data, and department full paths.
 */
public class CascadeData {

    /**
     * A set call replaces the whole set stored for the work rather than merging into it.
     */
    private final Map<Class<?>, Set<String>> failedSyncIds = new HashMap<Class<?>, Set<String>>();
    private final Map<Class<?>, Set<String>> platformChangedIds = new HashMap<Class<?>, Set<String>>();
    private final Map<Class<?>, Set<String>> softDeletedIds = new HashMap<Class<?>, Set<String>>();
    private Map<String, String> departmentFullPaths;

    /**
     * An empty set when the work recorded none.
     */
    public Set<String> getFailedSyncIds(Class<?> work) {
        return get(failedSyncIds, work);
    }

    public void setFailedSyncIds(Class<?> work, Set<String> ids) {
        failedSyncIds.put(work, ids);
    }

    public Set<String> getPlatformChangedIds(Class<?> work) {
        return get(platformChangedIds, work);
    }

    public void setPlatformChangedIds(Class<?> work, Set<String> ids) {
        platformChangedIds.put(work, ids);
    }

    public Set<String> getSoftDeletedIds(Class<?> work) {
        return get(softDeletedIds, work);
    }

    public void setSoftDeletedIds(Class<?> work, Set<String> ids) {
        softDeletedIds.put(work, ids);
    }

    /**
     * Department id to full path; null unless the data set is a tree.
     */
    public Map<String, String> getDepartmentFullPaths() {
        return departmentFullPaths;
    }

    public void setDepartmentFullPaths(Map<String, String> departmentFullPaths) {
        this.departmentFullPaths = departmentFullPaths;
    }

    /**
     * Also used by SourceConflictData. Example: reading a class never set stores a new empty
     * HashSet, and a second read returns that same set.
     */
    static Set<String> get(Map<Class<?>, Set<String>> map, Class<?> work) {
        Set<String> ids = map.get(work);
        if (ids == null) {
            ids = new HashSet<String>();
            map.put(work, ids);
        }
        return ids;
    }
}
