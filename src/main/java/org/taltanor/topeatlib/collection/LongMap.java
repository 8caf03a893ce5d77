/*
 * Maps long keys to objects with the same open-addressing layout as IntMap: parallel power-of-two
 * arrays, Long.MIN_VALUE as the free-slot mark, forward probing to the key or a free slot,
 * doubling past three quarters full, and re-placing the run after a removal. Only the hash
 * differs, since a long must be folded into an int index.
 */
package org.taltanor.topeatlib.collection;

import java.util.Arrays;
import java.util.function.LongFunction;

/**
 * Primitive long-to-Object map with open addressing.
 *
 * <p>Similar to IntMap but for long keys.
 *
 * @param <V> the value type
 */
public class LongMap<V> {

    /**
     * Marks a free slot, so this key can't be stored; get and remove with it return null.
     */
    private static final long EMPTY_KEY = Long.MIN_VALUE;
    private static final float LOAD_FACTOR = 0.75f;

    private long[] keys;
    private Object[] values;
    private int size;

    public LongMap() {
        this(16);
    }

    public LongMap(int capacity) {
        // Capacity 4 or less gives 4; capacity 100 gives highestOneBit(99) << 1 = 128.
        int cap = nextPowerOf2(Math.max(capacity, 4));
        this.keys = new long[cap];
        this.values = new Object[cap];
        Arrays.fill(keys, EMPTY_KEY);
    }

    public void put(long key, V value) {
        if (key == EMPTY_KEY) throw new IllegalArgumentException("Key cannot be EMPTY_KEY");
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) {
                values[idx] = value;
                return;
            }
            idx = (idx + 1) & (keys.length - 1);
        }
        keys[idx] = key;
        values[idx] = value;
        size++;
        if (size > keys.length * LOAD_FACTOR) resize();
    }

    @SuppressWarnings("unchecked")
    public V get(long key) {
        if (key == EMPTY_KEY) return null;
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) return (V) values[idx];
            idx = (idx + 1) & (keys.length - 1);
        }
        return null;
    }

    public V getOrDefault(long key, V def) {
        V v = get(key);
        return v != null ? v : def;
    }

    @SuppressWarnings("unchecked")
    public V computeIfAbsent(long key, LongFunction<V> compute) {
        // This key is never stored, so each call runs compute again.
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

    @SuppressWarnings("unchecked")
    public V remove(long key) {
        if (key == EMPTY_KEY) return null;
        int idx = hash(key);
        while (keys[idx] != EMPTY_KEY) {
            if (keys[idx] == key) {
                V old = (V) values[idx];
                keys[idx] = EMPTY_KEY;
                values[idx] = null;
                size--;
                // The run after the removed slot is re-placed so keys that probed past it stay
                // reachable.
                rehash(idx);
                return old;
            }
            idx = (idx + 1) & (keys.length - 1);
        }
        return null;
    }

    public boolean containsKey(long key) {
        // Tests for a non-null value, so a key mapped to null reports false.
        return get(key) != null;
    }

    public int size() { return size; }
    public boolean isEmpty() { return size == 0; }
    public void clear() { Arrays.fill(keys, EMPTY_KEY); Arrays.fill(values, null); size = 0; }

    public long[] keySet() {
        // Sized from the live count; slots are scanned in array order, not insertion order.
        long[] k = new long[size];
        int i = 0;
        for (long key : keys) {
            if (key != EMPTY_KEY) k[i++] = key;
        }
        return k;
    }

    private int hash(long key) {
        // Folds the high 32 bits into the low ones before masking, so keys that differ only in
        // their upper half can still reach different slots.
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32)) & (keys.length - 1);
    }

    @SuppressWarnings("unchecked")
    private void resize() {
        int newCap = keys.length * 2;
        long[] oldKeys = keys;
        Object[] oldVals = values;
        keys = new long[newCap];
        values = new Object[newCap];
        Arrays.fill(keys, EMPTY_KEY);
        // Reset because put counts each moved entry again; with 8 slots the limit is 6.0, so the
        // seventh key makes size 7 and this runs, giving 16 slots.
        size = 0;
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != EMPTY_KEY) {
                put(oldKeys[i], (V) oldVals[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void rehash(int emptyIdx) {
        int idx = (emptyIdx + 1) & (keys.length - 1);
        // Stops at the first free slot, since no entry past it probed across the removed one.
        while (keys[idx] != EMPTY_KEY) {
            long rehashKey = keys[idx];
            V rehashVal = (V) values[idx];
            keys[idx] = EMPTY_KEY;
            values[idx] = null;
            size--;
            // Probes from the key's own hash; its old slot was just freed, so it lands there or
            // earlier in the run.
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
