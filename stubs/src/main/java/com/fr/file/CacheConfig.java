// Replacement for the framework's cache settings, held in memory with the cache's defaults.
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.config.Configuration;

public class CacheConfig extends Configuration {

    private static final CacheConfig INSTANCE = new CacheConfig();

    private volatile CacheConfiguration dbConfig = new CacheConfiguration();
    private volatile boolean alwaysReloadTpl = false;

    private CacheConfig() {
    }

    public static CacheConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The settings of the shared data set cache.
     */
    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(CacheConfiguration dbConfig) {
        this.dbConfig = dbConfig;
    }

    /**
     * True when templates are read again on every use instead of from the cache.
     */
    public boolean isAlwaysReloadTpl() {
        return alwaysReloadTpl;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }
}
