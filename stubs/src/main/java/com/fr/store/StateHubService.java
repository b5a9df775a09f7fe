// Replacement for the framework's state hub: an in-memory map whose entries expire and carry aliases.
package com.fr.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StateHubService {

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    /**
     * Stores the value with the aliases the converter makes, never expiring.
     */
    public <T> void put(String key, T value, Converter<T> converter) {
        put(key, value, converter, 0);
    }

    /**
     * Stores the value with the aliases the converter makes; it expires after expire ms (0 or less: never).
     */
    public synchronized <T> void put(String key, T value, Converter<T> converter, long expire) {
        String[] aliases = converter == null ? null : converter.createAlias(value);
        store(key, value, aliases == null ? new String[0] : aliases, expire);
    }

    /**
     * Replaces the value, keeping the aliases the key already has; it expires after expire ms.
     */
    public synchronized void put(String key, Object value, long expire) {
        Entry old = live(key);
        store(key, value, old == null ? new String[0] : old.aliases, expire);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        Entry entry = live(key);
        return entry == null ? null : (T) entry.value;
    }

    public synchronized void delete(String key) {
        entries.remove(key);
    }

    /**
     * Removes every entry that carries the alias.
     */
    public synchronized void deleteAlias(String alias) {
        for (String key : keysOfAlias(alias)) {
            entries.remove(key);
        }
    }

    public synchronized Set<String> aliasesOfKey(String key) {
        Entry entry = live(key);
        return entry == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(Arrays.asList(entry.aliases));
    }

    /**
     * The keys of the live entries that carry the alias.
     */
    public synchronized List<String> keysOfAlias(String alias) {
        purge();
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, Entry> each : entries.entrySet()) {
            if (Arrays.asList(each.getValue().aliases).contains(alias)) {
                keys.add(each.getKey());
            }
        }
        return keys;
    }

    /**
     * Stores the value never expiring, keeping the aliases the key already has.
     */
    public void put(String key, Object value) {
        put(key, value, 0);
    }

    /**
     * Removes every expired entry now; answers how many went.
     */
    public synchronized int removeExpired() {
        int before = entries.size();
        purge();
        return before - entries.size();
    }

    public synchronized void clearAll() {
        entries.clear();
    }

    /**
     * The aliases of all live entries.
     */
    public synchronized Set<String> allAliases() {
        purge();
        Set<String> aliases = new LinkedHashSet<String>();
        for (Entry entry : entries.values()) {
            aliases.addAll(Arrays.asList(entry.aliases));
        }
        return aliases;
    }

    private void store(String key, Object value, String[] aliases, long expire) {
        purge();
        long expireAt = expire > 0 ? System.currentTimeMillis() + expire : Long.MAX_VALUE;
        entries.put(key, new Entry(value, aliases, expireAt));
    }

    private Entry live(String key) {
        Entry entry = entries.get(key);
        if (entry != null && entry.expired()) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    private void purge() {
        for (Iterator<Entry> it = entries.values().iterator(); it.hasNext(); ) {
            if (it.next().expired()) {
                it.remove();
            }
        }
    }

    private static class Entry {
        private final Object value;
        private final String[] aliases;
        private final long expireAt;

        Entry(Object value, String[] aliases, long expireAt) {
            this.value = value;
            this.aliases = aliases;
            this.expireAt = expireAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }
}
