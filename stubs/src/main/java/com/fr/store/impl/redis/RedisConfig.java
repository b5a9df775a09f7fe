// Replacement for the Redis state-store settings, held in memory. Redis is not reachable here; only the
// table name prefix (the name space) is kept.
package com.fr.store.impl.redis;

import com.fr.config.Configuration;

public class RedisConfig extends Configuration {

    private static final RedisConfig INSTANCE = new RedisConfig();

    private volatile String tableNamePrefix = "";

    public static RedisConfig getInstance() {
        return INSTANCE;
    }

    public String getTableNamePrefix() {
        return tableNamePrefix;
    }

    public void setTableNamePrefix(String tableNamePrefix) {
        this.tableNamePrefix = tableNamePrefix;
    }
}
