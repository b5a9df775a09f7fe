/*
 * Collects, per sync work class, the ids that a source conflict step removed and the ids left to
 * another source. It reuses CascadeData.get, so reads never return null.
 */
package com.fr.decision.sync;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The outcome of each work's source conflict step, by the work's class: platform ids removed
 * because of a conflict, and ids of platform records that stay with another source.
 */
public class SourceConflictData {

    private final Map<Class<?>, Set<String>> deletedIds = new HashMap<Class<?>, Set<String>>();
    private final Map<Class<?>, Set<String>> otherSourceIds = new HashMap<Class<?>, Set<String>>();

    /**
     * The stored set, an empty one stored when the work recorded none, so callers may add to it.
     */
    public Set<String> getDeletedIds(Class<?> work) {
        return CascadeData.get(deletedIds, work);
    }

    /**
     * Replaces any set stored for the work, including one handed out by an earlier get.
     */
    public void setDeletedIds(Class<?> work, Set<String> ids) {
        deletedIds.put(work, ids);
    }

    public Set<String> getOtherSourceIds(Class<?> work) {
        return CascadeData.get(otherSourceIds, work);
    }

    public void setOtherSourceIds(Class<?> work, Set<String> ids) {
        otherSourceIds.put(work, ids);
    }
}
