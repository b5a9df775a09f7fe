/*
 * Names an extra property and keeps one registry, shared across the process, that maps each name
 * to its key object. A key is registered once; after that, fromKey turns a stored name back into
 * the same object, falling back to NonePropertyKey.KEY.
 */
package com.fr.decision.authority.data.extra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The name of an extra property. Registered keys are looked up by name, so a stored property
 * always maps back to the same key object.
 */
public class ExtraPropertyKey {

    /**
     * A ConcurrentHashMap shared by all threads. putIfAbsent makes concurrent registrations of one
     * name end with a single stored key.
     */
    private static final Map<String, ExtraPropertyKey> KEYS = new ConcurrentHashMap<String, ExtraPropertyKey>();

    private final String key;

    protected ExtraPropertyKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Registering the same object again does nothing; another object under a registered name is
     * refused.
     */
    public static void registerExtraPropertyKey(ExtraPropertyKey key) {
        // A null key, or a key whose name is null such as NonePropertyKey.KEY, is ignored without
        // an error.
        if (key == null || key.getKey() == null) {
            return;
        }
        ExtraPropertyKey old = KEYS.putIfAbsent(key.getKey(), key);
        if (old != null && old != key) {
            throw new IllegalArgumentException("ExtraPropertyKey " + key.getKey() + " is already registered");
        }
    }

    /**
     * The registered key of this name, or NonePropertyKey.KEY for an unknown or null name.
     */
    public static ExtraPropertyKey fromKey(String name) {
        ExtraPropertyKey key = name != null ? KEYS.get(name) : null;
        return key != null ? key : NonePropertyKey.KEY;
    }

    /**
     * Empties the registry. After this, fromKey returns NonePropertyKey.KEY for every name until
     * the keys are registered again.
     */
    public static void reset() {
        KEYS.clear();
    }

    @Override
    public String toString() {
        return key;
    }
}
