// Replacement for the resource repository's cache setting, held in memory.
package com.fr.io.cache.config;

import com.fr.config.Configuration;

public class ResourceCacheConfig extends Configuration {

    private static final ResourceCacheConfig INSTANCE = new ResourceCacheConfig();

    private volatile CacheMode mode = CacheMode.NONE;

    public static ResourceCacheConfig getInstance() {
        return INSTANCE;
    }

    public CacheMode getMode() {
        return mode;
    }

    public void setMode(CacheMode mode) {
        this.mode = mode;
    }
}
