/*
 * Provides static collection helpers. The map family runs a MapIteratee over each item; a
 * FilterSafeMapIteratee also filters, which accepts detects at run time. The helpers for maps of
 * lists and sets create the list or set for a key on its first use. subtract and getIntersection
 * build new lists and leave their inputs unchanged.
 */
package com.fr.decision.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection helpers: mapping, grouping, splitting and set arithmetic.
 */
public class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Converts one item; may throw.
     */
    public interface MapIteratee<T, R> {
        /**
         * Declared with throws Exception so that any conversion can be passed; map and the first
         * mapToSet let the exception out unchanged.
         */
        R convert(T item) throws Exception;
    }

    /**
     * Converts one item without a checked exception.
     */
    public interface SafeMapIteratee<T, R> extends MapIteratee<T, R> {
        /**
         * Narrows convert so it throws no checked exception, which lets the second mapToSet and
         * the convertToMap methods be called without a try block.
         */
        @Override
        R convert(T item);
    }

    /**
     * Converts only the items it accepts; the others are left out.
     */
    public interface FilterSafeMapIteratee<T, R> extends SafeMapIteratee<T, R> {
        /**
         * Only map and the two mapToSet methods consult accept; convertToMap and
         * convertToMapWithMultiValue convert every item, even with a filtering iteratee.
         */
        boolean accept(T item);
    }

    /**
     * A null collection gives an empty list.
     */
    public static <T, R> List<R> map(Collection<T> collection, MapIteratee<T, R> iteratee) throws Exception {
        List<R> result = new ArrayList<R>();
        if (collection != null) {
            for (T item : collection) {
                // convert is never called on a rejected item. An exception from convert stops the
                // loop and discards the partial list.
                if (accepts(iteratee, item)) {
                    result.add(iteratee.convert(item));
                }
            }
        }
        return result;
    }

    /**
     * Keeps the order of the collection; a null collection gives an empty set.
     */
    public static <T, R> Set<R> mapToSet(Collection<T> collection, MapIteratee<T, R> iteratee) throws Exception {
        // A duplicate converted value keeps the position of its first occurrence: converted values
        // [a, b, a] give the set [a, b].
        return new LinkedHashSet<R>(map(collection, iteratee));
    }

    /**
     * Java picks this overload for a SafeMapIteratee because its parameter type is the more
     * specific one. It fills the set directly, with no intermediate list.
     */
    public static <T, R> Set<R> mapToSet(Collection<T> collection, SafeMapIteratee<T, R> iteratee) {
        Set<R> result = new LinkedHashSet<R>();
        if (collection != null) {
            for (T item : collection) {
                if (accepts(iteratee, item)) {
                    result.add(iteratee.convert(item));
                }
            }
        }
        return result;
    }

    /**
     * Keys each item by the iteratee's value; a later item with the same key wins.
     */
    public static <K, V> Map<K, V> convertToMap(Collection<V> collection, SafeMapIteratee<V, K> iteratee) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        if (collection != null) {
            for (V item : collection) {
                // put replaces an earlier value but keeps the key's first position: items k1:a,
                // k2:b, k1:c give {k1=c, k2=b}.
                result.put(iteratee.convert(item), item);
            }
        }
        return result;
    }

    /**
     * Groups the items by the iteratee's value, in their order.
     */
    public static <K, V> Map<K, List<V>> convertToMapWithMultiValue(Collection<V> collection, SafeMapIteratee<V, K> iteratee) {
        Map<K, List<V>> result = new LinkedHashMap<K, List<V>>();
        if (collection != null) {
            for (V item : collection) {
                addToListMap(iteratee.convert(item), item, result);
            }
        }
        return result;
    }

    /**
     * The list is created on the first value for a key and stored in the map, so later calls
     * append to the same list; duplicate values are kept.
     */
    public static <K, V> void addToListMap(K key, V value, Map<K, List<V>> map) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * New sets are HashSets, so the values under a key keep no order and duplicates collapse.
     */
    public static <K, V> void addToSetMap(K key, V value, Map<K, Set<V>> map) {
        getSet(key, map).add(value);
    }

    public static <K, V> void addToSetMap(K key, Set<V> values, Map<K, Set<V>> map) {
        getSet(key, map).addAll(values);
    }

    /**
     * Adds every set of source to the set of the same key in target.
     */
    public static <K, V> void addToSetMapAll(Map<K, Set<V>> target, Map<K, Set<V>> source) {
        // The sets in target are changed in place. Items from source are copied into them and the
        // source sets are never shared, so later changes to source do not reach target.
        for (Map.Entry<K, Set<V>> entry : source.entrySet()) {
            addToSetMap(entry.getKey(), entry.getValue(), target);
        }
    }

    /**
     * Splits the set into sets of at most size items, for queries with a bounded IN list. An empty
     * or null set gives an empty list.
     */
    public static <T> List<Set<T>> splitSet(Set<T> set, int size) {
        List<Set<T>> result = new ArrayList<Set<T>>();
        if (set == null || set.isEmpty()) {
            return result;
        }
        Set<T> current = null;
        for (T item : set) {
            // A new chunk starts at the beginning and whenever the current one holds size items: 5
            // items with size 2 give chunks of 2, 2 and 1. A size of 0 or less puts each item in
            // its own chunk.
            if (current == null || current.size() >= size) {
                // Chunks are HashSets, so the order inside a chunk need not follow the source set.
                current = new HashSet<T>();
                result.add(current);
            }
            current.add(item);
        }
        return result;
    }

    /**
     * The items of a that are not in b, in the order of a.
     */
    public static <T> List<T> subtract(Collection<T> a, Collection<T> b) {
        List<T> result = new ArrayList<T>(a);
        // b is copied into a HashSet so each test is a hash lookup. Every item of a that appears
        // in b is removed, duplicates included. A null a or b throws NullPointerException.
        result.removeAll(new HashSet<T>(b));
        return result;
    }

    /**
     * The items of a that are also in b. A null a stands for "everything", so b is returned.
     */
    public static <T> List<T> getIntersection(List<T> a, List<T> b) {
        if (a == null) {
            // Returns the same b list, not a copy, so a caller who changes the result also changes
            // b.
            return b;
        }
        List<T> result = new ArrayList<T>(a);
        // Duplicates in a are kept: a = [x, x, y] with b = [x] gives [x, x].
        result.retainAll(new HashSet<T>(b));
        return result;
    }

    /**
     * Removes the given keys from the map.
     */
    public static <K, V> void removeAll(Map<K, V> map, Set<K> keys) {
        // Removing through the key set view removes the entries from the map itself.
        map.keySet().removeAll(keys);
    }

    private static <K, V> Set<V> getSet(K key, Map<K, Set<V>> map) {
        Set<V> set = map.get(key);
        if (set == null) {
            set = new HashSet<V>();
            map.put(key, set);
        }
        return set;
    }

    private static <T> boolean accepts(MapIteratee<T, ?> iteratee, T item) {
        // A plain iteratee accepts every item; only a FilterSafeMapIteratee can reject one.
        return !(iteratee instanceof FilterSafeMapIteratee) || ((FilterSafeMapIteratee<T, ?>) iteratee).accept(item);
    }
}
