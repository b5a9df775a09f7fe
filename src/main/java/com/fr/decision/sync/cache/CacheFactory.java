/*
 * Static makers of fresh caches for a sync run: a one-to-one record cache, and two one-to-many
 * caches that take a size hint and a value-index switch. Both one-to-many makers build the same
 * kind of object.
 */
package com.fr.decision.sync.cache;

import com.fr.stable.db.data.BaseDataRecord;

/**
 * Makes the in-memory caches of a sync run.
 */
public class CacheFactory {

    private CacheFactory() {
    }

    public static <K, V extends BaseDataRecord> OneToOneCache<K, V> getDefaultCache() {
        return new OneToOneCache<K, V>();
    }

    /**
     * User id to the roles the user has on the platform; indexed when ids may change or be
     * removed in bulk.
     */
    public static <K, V> OneToManyCache<K, V> getPlatformUserRoleCache(int expectedSize, boolean indexValues) {
        return new OneToManyCache<K, V>(expectedSize, indexValues);
    }

    /**
     * User id to the role ids the data set gives the user.
     */
    public static <K, V> OneToManyCache<K, V> getSyncUserRolesCache(int expectedSize, boolean indexValues) {
        return new OneToManyCache<K, V>(expectedSize, indexValues);
    }
}
