package org.taltanor.topeatlib.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * One-key-to-many-values map.
 *
 * <p>Wraps a Map where each key maps to a Set of values.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class MultiMap<K, V> {

    private final Map<K, Set<V>> backing;
    private final Supplier<Set<V>> setFactory;

    public MultiMap() {
        // ConcurrentHashMap rejects null, so with this default a null key throws
        // NullPointerException in put, get and containsKey.
        this(() -> new ConcurrentHashMap<>(), HashSet::new);
    }

    public MultiMap(Supplier<Map<K, Set<V>>> mapFactory, Supplier<Set<V>> setFactory) {
        this.backing = mapFactory.get();
        this.setFactory = setFactory;
    }

    /** Add a single value to a key. */
    public void put(K key, V value) {
        backing.computeIfAbsent(key, k -> setFactory.get()).add(value);
    }

    /** Add multiple values to a key. */
    public void putAll(K key, Collection<V> values) {
        // An empty collection still creates the key with an empty set.
        backing.computeIfAbsent(key, k -> setFactory.get()).addAll(values);
    }

    /** Get values for a key. Returns empty set if key absent. */
    public Set<V> get(K key) {
        // The result is a read-only view. For a present key it reflects later changes to that
        // key's set.
        return Collections.unmodifiableSet(backing.getOrDefault(key, Set.of()));
    }

    /** Check if key exists. */
    public boolean containsKey(K key) {
        return backing.containsKey(key);
    }

    /** Check if the key maps to the given value. */
    public boolean containsEntry(K key, V value) {
        Set<V> set = backing.get(key);
        return set != null && set.contains(value);
    }

    /** Remove a single value from a key. */
    public boolean remove(K key, V value) {
        Set<V> set = backing.get(key);
        if (set == null) return false;
        boolean removed = set.remove(value);
        // Empty sets are dropped so containsKey and isEmpty track only keys that still hold
        // values.
        if (set.isEmpty()) backing.remove(key);
        return removed;
    }

    /** Remove all values for a key. */
    public Set<V> removeAll(K key) {
        Set<V> removed = backing.remove(key);
        // Returns the detached set itself, which the caller may keep.
        return removed != null ? removed : Set.of();
    }

    public void clear() {
        backing.clear();
    }

    /** Get all keys. */
    public Set<K> keySet() {
        // This is the live key view of the backing map; removing from it removes the key and all
        // its values.
        return backing.keySet();
    }

    /** Get all values (flat, duplicates possible across keys). */
    public Collection<V> allValues() {
        return backing.values().stream()
            .flatMap(Set::stream)
            .collect(Collectors.toList());
    }

    public int size() {
        // Walks every set, so the cost grows with the number of keys.
        return backing.values().stream().mapToInt(Set::size).sum();
    }

    public boolean isEmpty() {
        return backing.isEmpty();
    }
}
