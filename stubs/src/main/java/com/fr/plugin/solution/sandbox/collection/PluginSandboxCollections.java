// Replacement for the framework's plugin sandbox collections. With no plugins installed they are plain thread-safe collections.
package com.fr.plugin.solution.sandbox.collection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginSandboxCollections {

    private PluginSandboxCollections() {
    }

    public static <K, V> Map<K, V> newSandboxMap() {
        return new ConcurrentHashMap<K, V>();
    }

    public static <T> List<T> newSandboxList() {
        return new CopyOnWriteArrayList<T>();
    }
}
