/*
 * Maps int keys to objects through two parallel arrays whose length stays a power of two, so a
 * probe index wraps with a bit mask. A lookup starts at the key's hashed slot and walks forward
 * until it meets the key or a free slot. An insert that lifts the count above three quarters of
 * the length doubles both arrays. A removal re-places the entries that follow it, so no later walk
 * stops short.
 */
package org.taltanor.topeatlib.collection;

import java.util.Arrays;
import java.util.function.IntFunction;

/**
 * Primitive int-to-Object map with open addressing (linear probing).
 *
 * <p>No boxing of keys. Uses linear probing for collision resolution
 * with load factor 0.75.
 *
 * @param <V> the value type
 */
public class IntMap<V> {

    /**
     * Marks a free slot, so this key can't be stored: put rejects it, while get, remove and
     * computeIfAbsent treat it as absent.
     */
    private static final int EMPTY_KEY = Integer.MIN_VALUE;
    private static final float LOAD_FACTOR = 0.75f;

    private int[] keys;
    private Object[] values;
    private int size;

    public IntMap() {
        this(16);
    }

    public IntMap(int capacity) {
        // Rounds up to a power of two with a floor of 4: capacity 5 gives highestOneBit(4) << 1 =
        // 8, while 16 stays 16.
        int cap = nextPowerOf2(Math.max(capacity, 4));
        this.keys = new int[cap];
        this.values = new Object[cap];
        Arrays.fill(keys, EMPTY_KEY);
    }

    /** Put a key-value pair. */
    public void put(int key, V value) {
        if (key == EMPTY_KEY) throw new IllegalArgumentException("Key cannot be EMPTY_KEY");
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) {
                values[idx] = value;
                return;
            }
            // Wraps to 0 past the last slot because the length is a power of two.
            idx = (idx + 1) & (keys.length - 1);
        }
        keys[idx] = key;
        values[idx] = value;
        size++;
        // With 16 slots the limit is 12, so the 13th distinct key doubles the table to 32.
        if (size > keys.length * LOAD_FACTOR) resize();
    }

    /** Get value for key, or null if not present. */
    @SuppressWarnings("unchecked")
    public V get(int key) {
        if (key == EMPTY_KEY) return null;
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) return (V) values[idx];
            idx = (idx + 1) & (keys.length - 1);
        }
        return null;
    }

    /** Get value, or default if not present. */
    public V getOrDefault(int key, V def) {
        V v = get(key);
        return v != null ? v : def;
    }

    /** Get an existing value or compute and store a new one. */
    @SuppressWarnings("unchecked")
    public V computeIfAbsent(int key, IntFunction<V> compute) {
        // This key is never stored, so the value is computed and handed back each time.
        if (key == EMPTY_KEY) return compute.apply(key);
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) return (V) values[idx];
            idx = (idx + 1) & (keys.length - 1);
        }
        V val = compute.apply(key);
        keys[idx] = key;
        values[idx] = val;
        size++;
        if (size > keys.length * LOAD_FACTOR) resize();
        return val;
    }

    /** Remove a key. */
    @SuppressWarnings("unchecked")
    public V remove(int key) {
        if (key == EMPTY_KEY) return null;
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) {
                V old = (V) values[idx];
                // Leaving this slot free would cut the probe run, so rehash moves the entries
                // after it that could no longer be reached.
                keys[idx] = EMPTY_KEY;
                values[idx] = null;
                size--;
                // Rehash entries after the removed one
                rehash(idx);
                return old;
            }
            idx = (idx + 1) & (keys.length - 1);
        }
        return null;
    }

    public boolean containsKey(int key) {
        // A key stored with a null value reads as absent here, as it does in getOrDefault.
        return get(key) != null;
    }

    public int size() { return size; }
    public boolean isEmpty() { return size == 0; }
    public void clear() { Arrays.fill(keys, EMPTY_KEY); Arrays.fill(values, null); size = 0; }

    /** Get all keys as an array. */
    public int[] keySet() {
        int[] k = new int[size];
        int i = 0;
        for (int key : keys) {
            if (key != EMPTY_KEY) k[i++] = key;
        }
        return k;
    }

    private int hash(int key) {
        // Knuth multiplicative hash
        int h = key * 0x9E3779B9;
        return h & (keys.length - 1);
    }

    @SuppressWarnings("unchecked")
    private void resize() {
        int newCap = keys.length * 2;
        int[] oldKeys = keys;
        Object[] oldVals = values;
        keys = new int[newCap];
        values = new Object[newCap];
        Arrays.fill(keys, EMPTY_KEY);
        // put counts each moved entry again, so the count restarts at zero.
        size = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != EMPTY_KEY) {
                put(oldKeys[i], (V) oldVals[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void rehash(int emptyIdx) {
        // Linear probing rehash after removal
        int idx = (emptyIdx + 1) & (keys.length - 1);
        // Each entry up to the next free slot is lifted out and reinserted from its own hash slot,
        // landing at or before its old place; size drops and rises again, so it ends unchanged.
        while (keys[idx] != EMPTY_KEY) {
            int rehashKey = keys[idx];
            V rehashVal = (V) values[idx];
            keys[idx] = EMPTY_KEY;
            values[idx] = null;
            size--;
            // Re-insert
            int newIdx = hash(rehashKey);
            while (keys[newIdx] != EMPTY_KEY) {
                newIdx = (newIdx + 1) & (keys.length - 1);
            }
            keys[newIdx] = rehashKey;
            values[newIdx] = rehashVal;
            size++;
            idx = (idx + 1) & (keys.length - 1);
        }
    }

    private static int nextPowerOf2(int v) {
        return Integer.highestOneBit(v - 1) << 1;
    }
}
