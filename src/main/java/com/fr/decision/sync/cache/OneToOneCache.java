/*
 * Keeps records in a LinkedHashMap by key, plus an id-to-key index, so a record can be found by
 * name or by its id. put and remove keep the index in step, dropping an id only while it still
 * points at the key being changed. Iteration and getByPrimary hand out new Entry objects built
 * from the current key and record.
 */
package com.fr.decision.sync.cache;

import com.fr.stable.db.data.BaseDataRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records by key (a name), also found by their id. Iterates in insertion order; the cache must
 * not be changed while it is iterated.
 */
public class OneToOneCache<K, V extends BaseDataRecord> implements Iterable<Entry<K, V>> {

    private final Map<K, V> values = new LinkedHashMap<K, V>();
    private final Map<String, K> keysById = new HashMap<String, K>();

    public V get(K key) {
        return values.get(key);
    }

    public boolean containsKey(K key) {
        return values.containsKey(key);
    }

    /**
     * Replaces the record under the key; the record's id then finds this key.
     */
    public void put(K key, V value) {
        // values.put returns the record this key held before, and its id is unindexed first. A
        // record with a null id is stored but cannot be found by id.
        unindex(key, values.put(key, value));
        if (value.getId() != null) {
            keysById.put(value.getId(), key);
        }
    }

    public V remove(K key) {
        V old = values.remove(key);
        unindex(key, old);
        return old;
    }

    private void unindex(K key, V old) {
        // The key check matters when two records share an id. Example: A is put with id 7, then B
        // with id 7, so id 7 maps to B; removing A leaves that mapping alone.
        if (old != null && old.getId() != null && key.equals(keysById.get(old.getId()))) {
            keysById.remove(old.getId());
        }
    }

    /**
     * The key of the record with this id, or null.
     */
    public K getKeyByPrimary(String id) {
        return keysById.get(id);
    }

    /**
     * The key and record of the record with this id, or null.
     */
    public Entry<K, V> getByPrimary(String id) {
        K key = keysById.get(id);
        return key == null ? null : new SimpleEntry<K, V>(key, values.get(key));
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        final Iterator<Map.Entry<K, V>> entries = values.entrySet().iterator();
        // The returned iterator does not override remove, so Iterator's default throws
        // UnsupportedOperationException. A change to the cache during iteration makes the
        // LinkedHashMap iterator fail fast.
        return new Iterator<Entry<K, V>>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public Entry<K, V> next() {
                Map.Entry<K, V> entry = entries.next();
                return new SimpleEntry<K, V>(entry.getKey(), entry.getValue());
            }
        };
    }

    public void close() {
        values.clear();
        keysById.clear();
    }

    private static class SimpleEntry<K, V> implements Entry<K, V> {
        private final K key;
        private final V value;

        SimpleEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }
    }
}
