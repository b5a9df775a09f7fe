/*
 * Validates, row by row, the records one sync work reads, judging each against every earlier row
 * and against the platform cache. check() runs once per row in data set order and returns true to
 * drop the row; failures and conflict outcomes collect in the sets and maps below. over() runs
 * once after the last row, and the getters then hand out the live collections, not copies.
 */
package com.fr.decision.sync.work.check.impl;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.cache.Entry;
import com.fr.decision.sync.cache.OneToOneCache;
import com.fr.stable.StringUtils;
import com.google.common.collect.BiMap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks each record a sync work reads against the records read before it and the platform's.
 * A record fails when its name or id is empty, when its name came before with another id, when
 * its id came before with another name, or when it meets a record of another source and the
 * strategy is not COVER. Under COVER the other source's record is taken over when it has the
 * same id, else it is replaced. With an id column, a platform record of this source whose name
 * now comes with another id is replaced too. over() takes replaced records out of the platform
 * cache; the sync removes them. Soft data is consumed by the works themselves.
 */
public abstract class AbstractIdChecker<T extends BaseUserDataRecord> {

    /**
     * A platform record with any other creation type counts as another source's.
     */
    private final OperationType operationType;
    private final SourceConflictStrategy strategy;
    private final boolean hasIdColumn;
    private final OneToOneCache<String, T> syncData;
    private final OneToOneCache<String, T> platformData;
    private final Set<String> failedIds = new LinkedHashSet<String>();
    private final Set<String> failedNames = new LinkedHashSet<String>();
    private final Set<String> coveredNames = new LinkedHashSet<String>();
    private final Map<String, String> deletedSourceConflictIdNames = new HashMap<String, String>();
    private final Map<String, String> changedPlatformIds = new HashMap<String, String>();

    protected AbstractIdChecker(OperationType operationType, SourceConflictStrategy strategy, boolean hasIdColumn,
                                OneToOneCache<String, T> syncData, OneToOneCache<String, T> platformData,
                                BiMap<String, String> softDataMap) {
        this.operationType = operationType;
        this.strategy = strategy;
        this.hasIdColumn = hasIdColumn;
        this.syncData = syncData;
        this.platformData = platformData;
    }

    /**
     * True when the record fails and must not be synced.
     */
    public boolean check(String name, T record) {
        String id = record.getId();
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(id) || reject(name, record)) {
            return fail(name, id);
        }
        T synced = syncData.get(name);
        if (synced != null) {
            // A repeated name passes only with the same id: ("Ann","7") then ("Ann","7") passes,
            // but ("Ann","8") fails. The && keeps fail() from running on a match.
            return !id.equals(synced.getId()) && fail(name, id);
        }
        // An id already taken by another name in this run, or already failed, fails the row: after
        // ("Ann","7"), ("Bob","7") fails.
        if (syncData.getKeyByPrimary(id) != null || failedIds.contains(id)) {
            return fail(name, id);
        }
        T platform = platformData.get(name);
        // A platform record of this name from another source: only COVER lets the row through.
        if (platform != null && platform.getCreationType() != operationType) {
            if (strategy != SourceConflictStrategy.COVER) {
                return fail(name, id);
            }
            // The same id means the row updates that record in place. Another id queues the old
            // record, keyed by its id, so the row's record replaces it.
            if (id.equals(platform.getId())) {
                coveredNames.add(name);
            } else {
                deletedSourceConflictIdNames.put(platform.getId(), name);
            }
            return false;
        }
        // Only with an id column can a row's id point at a platform record of another name.
        Entry<String, T> sameId = hasIdColumn ? platformData.getByPrimary(id) : null;
        if (sameId != null && !sameId.getKey().equals(name) && sameId.getValue().getCreationType() != operationType) {
            if (strategy != SourceConflictStrategy.COVER) {
                return fail(name, id);
            }
            // Under COVER, the other-source record holding this id is reported as covered under
            // its own platform name.
            coveredNames.add(sameId.getKey());
        }
        // Here platform, if present, is of this source. A new id for the same name maps the old id
        // to the name, so over() drops it from the cache.
        if (hasIdColumn && platform != null && !id.equals(platform.getId())) {
            changedPlatformIds.put(platform.getId(), name);
        }
        return false;
    }

    /**
     * A rule of the record kind that fails the record.
     */
    protected boolean reject(String name, T record) {
        return false;
    }

    /**
     * Empty values are not recorded. It always returns true, so callers can return its result
     * directly.
     */
    private boolean fail(String name, String id) {
        if (StringUtils.isNotEmpty(name)) {
            failedNames.add(name);
        }
        if (StringUtils.isNotEmpty(id)) {
            failedIds.add(id);
        }
        return true;
    }

    /**
     * Run once after the last check: removing these names from the platform cache makes later
     * lookups by name miss the replaced records.
     */
    public void over() {
        for (String name : deletedSourceConflictIdNames.values()) {
            platformData.remove(name);
        }
        for (String name : changedPlatformIds.values()) {
            platformData.remove(name);
        }
    }

    /**
     * Platform id to name of this source's records replaced by a record with a new id.
     */
    public Map<String, String> getChangedPlatformIds() {
        return changedPlatformIds;
    }

    public Set<String> getFailedIds() {
        return failedIds;
    }

    public Set<String> getFailedResult() {
        return failedNames;
    }

    public Set<String> getCoveredSourceConflictNames() {
        return coveredNames;
    }

    /**
     * Platform id to name of other sources' records that the sync replaces.
     */
    public Map<String, String> getDeletedSourceConflictIdNames() {
        return deletedSourceConflictIdNames;
    }
}
