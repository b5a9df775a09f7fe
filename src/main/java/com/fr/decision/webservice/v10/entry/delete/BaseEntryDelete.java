/*
 * Subclasses are registered in a static list, and fromInteger picks the first one that accepts an
 * expand type. deleteEntry is the shared sequence: refuse an entry without a parent, record its
 * path, let the subclass remove it, delete favourites pointing at any removed id, tell the cache
 * that entries changed, and submit an operation log naming the path. Subclasses only decide which
 * expand types they accept and how they remove.
 */
package com.fr.decision.webservice.v10.entry.delete;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.system.SystemContext;
import com.fr.decision.webservice.exception.entry.EntryNotRemovableException;
import com.fr.decision.webservice.v10.entry.EntryService;
import com.fr.intelli.record.MetricRegistry;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deletes one kind of entry, with the favourites that point at what it removes.
 */
public abstract class BaseEntryDelete {

    private static final List<BaseEntryDelete> DELETES = new CopyOnWriteArrayList<BaseEntryDelete>();

    public static void registerEntryDelete(BaseEntryDelete delete) {
        // Registration order decides precedence, because fromInteger returns the first delete that
        // accepts.
        DELETES.add(delete);
    }

    public static void reset() {
        DELETES.clear();
    }

    /**
     * The first registered delete that accepts the expand type.
     */
    public static BaseEntryDelete fromInteger(int expandType) {
        for (BaseEntryDelete delete : DELETES) {
            if (delete.accept(expandType)) {
                return delete;
            }
        }
        // Reached when no registered delete accepts the type, including when the list is empty or
        // was just reset.
        throw new IllegalArgumentException("No delete registered for entry type " + expandType);
    }

    protected abstract boolean accept(int expandType);

    /**
     * Removes the entry and returns the ids removed (the entry first).
     */
    protected abstract Set<String> remove(Authority authority) throws Exception;

    /**
     * The roots cannot be deleted. Returns how many entries were removed.
     */
    public int deleteEntry(Authority authority) throws Exception {
        // Only an entry without a parent, that is a root, is refused.
        if (authority.getParentId() == null) {
            throw new EntryNotRemovableException();
        }
        // Taken before remove runs, while the entry is still stored, so the log shows its path.
        String path = EntryService.getInstance().getEntryFullPath(authority);
        Set<String> removed = remove(authority);
        SystemContext.getInstance().getFavoriteEntryController().remove(
                QueryFactory.create().addRestriction(RestrictionFactory.in("entryId", removed)));
        DecisionCacheProxy.getInstance().fireEntryChanged();
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Platform_Directory_Manage", "Dec-Entry", path, "Dec-Log_Delete"));
        // The count includes the entry itself: a directory with two descendants returns 3.
        return removed.size();
    }
}
