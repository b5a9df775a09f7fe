// Replacement for the state store pool: the states live in this process's memory, so its usage is the heap's.
package com.fr.store.impl.accessor;

import java.util.LinkedHashMap;
import java.util.Map;

public class FineStorePool {

    private static final FineStorePool INSTANCE = new FineStorePool();

    public static FineStorePool getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getUsage() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> usage = new LinkedHashMap<String, Object>();
        usage.put("used", runtime.totalMemory() - runtime.freeMemory());
        usage.put("max", runtime.maxMemory());
        return usage;
    }
}
