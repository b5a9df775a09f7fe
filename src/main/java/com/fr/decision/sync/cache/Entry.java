/*
 * Key-value pair handed out by OneToOneCache lookups and iteration.
 */
package com.fr.decision.sync.cache;

/**
 * One key and its value in a sync cache.
 */
public interface Entry<K, V> {

    K getKey();

    V getValue();
}
