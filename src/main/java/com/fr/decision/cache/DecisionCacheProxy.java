/*
 * Holds one eagerly created manager of the four entry and home-page caches, and announces entry
 * changes as a refresh event that names those caches.
 */
package com.fr.decision.cache;

import com.fr.decision.webservice.v10.entry.cache.EntryTreeCache;
import com.fr.decision.webservice.v10.entry.cache.EntryTreeNodeCache;
import com.fr.decision.webservice.v10.entry.cache.HomePageCache;
import com.fr.decision.webservice.v10.entry.cache.HomePageNodeCache;
import com.fr.event.EventDispatcher;

/**
 * The one access point to the program's caches. With a single node the manager is local.
 */
public class DecisionCacheProxy {

    private static final DecisionCacheProxy INSTANCE = new DecisionCacheProxy();

    /**
     * The constructor's parameter type requires the four KEY fields to be the cache objects
     * themselves.
     */
    private final DecisionCacheManager manager = new DecisionCacheManager(
            EntryTreeCache.KEY, EntryTreeNodeCache.KEY, HomePageCache.KEY, HomePageNodeCache.KEY);

    private DecisionCacheProxy() {
    }

    public static DecisionCacheProxy getInstance() {
        return INSTANCE;
    }

    public DecisionCacheManager getDecisionCacheManager() {
        return manager;
    }

    /**
     * Announces that entries changed. The node caches follow the caches they are built from.
     */
    public void fireEntryChanged() {
        // Refreshes nothing itself: the dispatcher hands the info to REFRESH listeners, and the
        // listed order puts each tree or page cache before its node cache.
        EventDispatcher.fire(DecisionCacheRefreshEvent.REFRESH, new DecisionCacheRefreshInfo(
                EntryTreeCache.KEY, EntryTreeNodeCache.KEY, HomePageCache.KEY, HomePageNodeCache.KEY));
    }
}
