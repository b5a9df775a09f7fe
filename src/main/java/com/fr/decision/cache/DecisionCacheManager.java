/*
 * Registers caches under their own keys at construction and refreshes one by name on request.
 */
package com.fr.decision.cache;

import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the program's caches by key and refreshes them on request.
 */
public class DecisionCacheManager {

    private final Map<String, DecisionLoadingCache> caches = new ConcurrentHashMap<String, DecisionLoadingCache>();

    /**
     * Package-private; a later cache whose key was already seen replaces the earlier one, and a
     * null key makes ConcurrentHashMap throw NullPointerException.
     */
    DecisionCacheManager(DecisionLoadingCache... initial) {
        for (DecisionLoadingCache cache : initial) {
            caches.put(cache.getKey(), cache);
        }
    }

    /**
     * An unknown key is logged and ignored.
     */
    public void refresh(String key) {
        // The null check comes first because ConcurrentHashMap.get rejects a null key.
        DecisionLoadingCache cache = key == null ? null : caches.get(key);
        if (cache == null) {
            FineLoggerFactory.getLogger().warn("No cache registered under {}", key);
            return;
        }
        cache.refresh();
    }
}
