// Replacement for the framework's state hub registry: one in-memory hub per name, made on first use.
package com.fr.store;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class StateHubManager {

    private static final ConcurrentMap<String, StateHubService> SERVICES = new ConcurrentHashMap<String, StateHubService>();

    private StateHubManager() {
    }

    public static StateHubService applyForService(String name) {
        return SERVICES.computeIfAbsent(name, k -> new StateHubService());
    }
}
