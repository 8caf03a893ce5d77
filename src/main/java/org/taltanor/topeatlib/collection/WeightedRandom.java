package org.taltanor.topeatlib.collection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Weighted random selector.
 *
 * <p>Items with higher weight are more likely to be selected.
 *
 * <pre>{@code
 * WeightedRandom<String> biomes = new WeightedRandom<>();
 * biomes.add("ocean", 70);
 * biomes.add("desert", 15);
 * biomes.add("mountains", 10);
 * biomes.add("island", 5);
 *
 * String biome = biomes.next();
 * List<String> spawnPoints = biomes.next(100); // 100 samples
 * }</pre>
 *
 * @param <T> the item type
 */
public class WeightedRandom<T> {

    /**
     * Keys are running weight totals: ocean 70, desert 15, mountains 10 and island 5 give keys 70,
     * 85, 95 and 100.
     */
    private final NavigableMap<Double, T> pool = new TreeMap<>();
    private double totalWeight = 0;

    /**
     * Add an item with the given weight.
     *
     * @param item   the item
     * @param weight the weight; non-positive weights are ignored
     */
    public void add(T item, double weight) {
        if (weight <= 0) return;
        totalWeight += weight;
        // Adding an item again makes a second entry, so its chances add up.
        pool.put(totalWeight, item);
    }

    /** Get a random item based on weights. */
    public T next() {
        return next(ThreadLocalRandom.current());
    }

    /** Get a random item with specific random source. */
    public T next(Random random) {
        if (pool.isEmpty()) return null;
        double roll = random.nextDouble() * totalWeight;
        // The first total at or above the roll wins. A roll of 72.4 picks desert (85), while a
        // roll of exactly 70 stays with ocean.
        Map.Entry<Double, T> entry = pool.ceilingEntry(roll);
        // Falls back to the first item if no total reaches the roll.
        return entry != null ? entry.getValue() : pool.firstEntry().getValue();
    }

    /** Get multiple weighted random samples. */
    public List<T> next(int count) {
        return next(count, ThreadLocalRandom.current());
    }

    /** Get multiple weighted random samples. */
    public List<T> next(int count, Random random) {
        if (count <= 0 || pool.isEmpty()) return List.of();
        ArrayList<T> results = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            results.add(next(random));
        }
        return results;
    }

    /** Get unique samples (no duplicates), picked uniformly regardless of weight. */
    public List<T> nextUnique(int count) {
        return nextUnique(count, ThreadLocalRandom.current());
    }

    /** Get unique samples (no duplicates), picked uniformly regardless of weight. */
    public List<T> nextUnique(int count, Random random) {
        if (count <= 0 || pool.isEmpty()) return List.of();
        // Duplicate entries of one item collapse here, so the result may be shorter than count
        // even when the pool holds that many entries.
        LinkedHashSet<T> results = new LinkedHashSet<>();
        // Copy all items to draw from
        ArrayList<T> list = new ArrayList<>(pool.values());
        while (results.size() < count && !list.isEmpty()) {
            int idx = random.nextInt(list.size());
            results.add(list.get(idx));
            // idx is an int, so this removes by position, not by value.
            list.remove(idx);
        }
        return new ArrayList<>(results);
    }

    /** Clear all items. */
    public void clear() {
        pool.clear();
        totalWeight = 0;
    }

    /** Get number of items in the pool. */
    public int size() {
        return pool.size();
    }

    /** Check if empty. */
    public boolean isEmpty() {
        return pool.isEmpty();
    }
}
