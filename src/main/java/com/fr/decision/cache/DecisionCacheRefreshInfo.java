/*
 * Carries an ordered list of caches from the code that fires the event to the refresh listener.
 */
package com.fr.decision.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The caches one refresh event asks for, in the order they must be refreshed (a cache built from
 * another comes after it).
 */
public class DecisionCacheRefreshInfo {

    private final List<DecisionLoadingCache> cacheToRefresh;

    public DecisionCacheRefreshInfo(DecisionLoadingCache... caches) {
        // Copying into an ArrayList detaches the list from the caller's array; no arguments give
        // an empty list.
        this.cacheToRefresh = new ArrayList<DecisionLoadingCache>(Arrays.asList(caches));
    }

    public List<DecisionLoadingCache> getCacheToRefresh() {
        return cacheToRefresh;
    }
}
