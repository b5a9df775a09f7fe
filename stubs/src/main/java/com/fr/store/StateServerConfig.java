// Replacement for the state service settings, held in memory: which store holds the program's states and how to
// reach it. "standalone" is this process's own memory.
package com.fr.store;

import com.fr.config.Configuration;

import java.util.HashMap;
import java.util.Map;

public class StateServerConfig extends Configuration {

    public static final String STANDALONE = "standalone";

    private static final StateServerConfig INSTANCE = new StateServerConfig();

    private volatile String type = STANDALONE;
    private volatile boolean shareMode = false;
    private final Map<String, Map<String, Object>> configs = new HashMap<String, Map<String, Object>>();

    public static StateServerConfig getInstance() {
        return INSTANCE;
    }

    public String getType() {
        return type;
    }

    public boolean isShareMode() {
        return shareMode;
    }

    /**
     * A copy of the saved connection settings of that store type; empty when none are saved.
     */
    public synchronized Map<String, Object> getConfig(String type) {
        Map<String, Object> config = configs.get(type);
        return config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
    }

    public synchronized void save(String type, boolean shareMode, Map<String, Object> config) {
        this.type = type;
        this.shareMode = shareMode;
        configs.put(type, config == null ? new HashMap<String, Object>() : new HashMap<String, Object>(config));
    }

    /**
     * The connection settings of one store type.
     */
    public static class StateServiceConfig {

        private final Map<String, Object> config;

        public StateServiceConfig(Map<String, Object> config) {
            this.config = config;
        }

        public Map<String, Object> getConfig() {
            return config;
        }
    }
}
