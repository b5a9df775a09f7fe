/*
 * Contract for a keyed, lazily loaded cache that the manager can refresh by name.
 */
package com.fr.decision.cache;

/**
 * A cache of the program's data that loads a value on first use and reloads it on refresh.
 * getKey names the cache for {@link DecisionCacheManager#refresh(String)}.
 */
public interface DecisionLoadingCache<K, V> {

    String getKey();

    V get(K key) throws Exception;

    void refresh();
}
