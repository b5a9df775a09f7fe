/*
 * Maps each key to an insertion-ordered set of values. When built with indexing, it also keeps a
 * reverse map from each value to its keys, so removeValue touches only the keys that hold that
 * value. put, remove and removeValue keep both maps in step, while get and keySet hand out
 * read-only views.
 */
package com.fr.decision.sync.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sets of values by key. A missing key reads as an empty set. With the value index, values are
 * removed without scanning every key.
 */
public class OneToManyCache<K, V> {

    private final Map<K, Set<V>> values;
    private final Map<V, Set<K>> keysByValue;

    OneToManyCache(int expectedSize, boolean indexValues) {
        // Sizes the map so that expectedSize keys fit under HashMap's default 0.75 load factor
        // without rehashing. Example: 30 gives 30*4/3+1 = 41, and 0 or a negative size gives 16.
        this.values = new HashMap<K, Set<V>>(Math.max(16, expectedSize * 4 / 3 + 1));
        this.keysByValue = indexValues ? new HashMap<V, Set<K>>() : null;
    }

    public void put(K key, V value) {
        Set<V> set = values.get(key);
        if (set == null) {
            // LinkedHashSet keeps values in the order first put, and a repeated value is not added
            // twice.
            set = new LinkedHashSet<V>();
            values.put(key, set);
        }
        set.add(value);
        if (keysByValue != null) {
            Set<K> keys = keysByValue.get(value);
            if (keys == null) {
                keys = new LinkedHashSet<K>();
                keysByValue.put(value, keys);
            }
            keys.add(key);
        }
    }

    public Set<V> get(K key) {
        Set<V> set = values.get(key);
        // The view is live: later puts under this key show through it, but callers cannot change
        // the set through it.
        return set == null ? Collections.<V>emptySet() : Collections.unmodifiableSet(set);
    }

    public Set<K> keySet() {
        return Collections.unmodifiableSet(values.keySet());
    }

    /**
     * Takes the key out of each of its values' index entries; those entries themselves stay,
     * possibly empty.
     */
    public void remove(K key) {
        Set<V> removed = values.remove(key);
        if (removed != null && keysByValue != null) {
            for (V value : removed) {
                Set<K> keys = keysByValue.get(value);
                if (keys != null) {
                    keys.remove(key);
                }
            }
        }
    }

    /**
     * Takes each of these values away from every key.
     */
    public void removeValue(Set<V> removed) {
        // Without the index, every key's set is scanned. Keys whose sets become empty still stay
        // in keySet.
        if (keysByValue == null) {
            for (Set<V> set : values.values()) {
                set.removeAll(removed);
            }
            return;
        }
        for (V value : removed) {
            // The value's index entry is dropped whole, since the value is removed from every key
            // that listed it.
            Set<K> keys = keysByValue.remove(value);
            if (keys != null) {
                for (K key : keys) {
                    Set<V> set = values.get(key);
                    if (set != null) {
                        set.remove(value);
                    }
                }
            }
        }
    }

    public void close() {
        values.clear();
        if (keysByValue != null) {
            keysByValue.clear();
        }
    }
}
