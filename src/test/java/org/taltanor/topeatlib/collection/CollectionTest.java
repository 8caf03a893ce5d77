/*
 * Checks the collection helpers against known results. HashUtils mixing is pinned, and IntMap and
 * LongMap are compared with a HashMap over random puts and removes. computeIfAbsent must run its
 * function once per key, and each map must refuse its key type's MIN_VALUE. MultiMap must keep a
 * set of values per key, and WeightedRandom must draw in proportion to its positive weights.
 */
package org.taltanor.topeatlib.collection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class CollectionTest {

    @Test
    void hashUtilsMixes() {
        // Pins mix(1) to a fixed value so any change to the mixing shows; stringHash must equal
        // mix of String.hashCode, and a null object hashes to 0.
        assertEquals(0x514E28B7, HashUtils.mix(1));
        assertEquals(HashUtils.mix("topeatlib".hashCode()), HashUtils.stringHash("topeatlib"));
        assertEquals(0, HashUtils.hash((Object) null));
    }

    @Test
    void intAndLongMapsAgreeWithHashMap() {
        IntMap<Integer> ints = new IntMap<>(4);
        LongMap<Integer> longs = new LongMap<>(4);
        Map<Integer, Integer> expected = new HashMap<>();
        Random random = new Random(42);
        // A narrow key range makes long probe clusters and removals inside them.
        for (int i = 0; i < 20_000; i++) {
            int key = random.nextInt(300) - 150;
            // Gives each int key a distinct long whose high 32 bits are also set, e.g. 2 becomes
            // 0x2_0000_0002, so LongMap is tested on keys beyond int range.
            long longKey = key * 0x1_0000_0001L;
            // About one step in three removes; both maps must return the same previous value as
            // HashMap, including null for an absent key.
            if (random.nextInt(3) == 0) {
                Integer old = expected.remove(key);
                assertEquals(old, ints.remove(key));
                assertEquals(old, longs.remove(longKey));
            } else {
                expected.put(key, i);
                ints.put(key, i);
                longs.put(longKey, i);
            }
        }
        assertEquals(expected.size(), ints.size());
        assertEquals(expected.size(), longs.size());
        for (int key = -150; key < 150; key++) {
            assertEquals(expected.get(key), ints.get(key));
            assertEquals(expected.get(key), longs.get(key * 0x1_0000_0001L));
        }
        // keySet returns a primitive array with no stated order, so it is sorted before the
        // comparison; for LongMap only the key count is checked.
        int[] intKeys = ints.keySet();
        Arrays.sort(intKeys);
        assertArrayEquals(expected.keySet().stream().mapToInt(k -> k).sorted().toArray(), intKeys);
        assertEquals(expected.size(), longs.keySet().length);
    }

    @Test
    void primitiveMapsComputeOnceAndRefuseTheSentinelKey() {
        AtomicInteger calls = new AtomicInteger();
        IntMap<Integer> ints = new IntMap<>();
        LongMap<Integer> longs = new LongMap<>();
        // The first call runs the function (calls becomes 1), and the second finds key 7 and
        // returns 1 without calling it. LongMap's first call then makes calls 2.
        assertEquals(1, ints.computeIfAbsent(7, k -> calls.incrementAndGet()));
        assertEquals(1, ints.computeIfAbsent(7, k -> calls.incrementAndGet()));
        assertEquals(2, longs.computeIfAbsent(7L, k -> calls.incrementAndGet()));
        assertEquals(2, longs.computeIfAbsent(7L, k -> calls.incrementAndGet()));
        // MIN_VALUE of each key type is rejected on put with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ints.put(Integer.MIN_VALUE, 0));
        assertThrows(IllegalArgumentException.class, () -> longs.put(Long.MIN_VALUE, 0));
    }

    @Test
    void multiMapHoldsSetsOfValues() {
        MultiMap<String, Integer> map = new MultiMap<>();
        map.put("a", 1);
        // A repeated pair is stored once, so the size counts 1, 2, 3 under a and 4 under b, giving
        // 4.
        map.put("a", 1);
        map.putAll("a", List.of(2, 3));
        map.put("b", 4);
        assertEquals(Set.of(1, 2, 3), map.get("a"));
        assertTrue(map.containsEntry("b", 4));
        assertEquals(4, map.size());

        // Removing b's only value must also drop the key b.
        assertTrue(map.remove("b", 4));
        assertFalse(map.containsKey("b"));
        assertEquals(Set.of("a"), map.keySet());
        // removeAll returns the values it removed, and removing a's values empties the map.
        assertEquals(Set.of(1, 2, 3), map.removeAll("a"));
        assertTrue(map.isEmpty());
    }

    @Test
    void weightedRandomFollowsTheWeights() {
        WeightedRandom<String> pool = new WeightedRandom<>();
        // On an empty pool, next gives null and next(n) gives an empty list.
        assertNull(pool.next());
        assertEquals(List.of(), pool.next(3));
        pool.add("common", 70);
        pool.add("rare", 20);
        pool.add("scarce", 10);
        // Zero and negative weights are not kept, so only three entries remain.
        pool.add("zero", 0);
        pool.add("negative", -5);
        assertEquals(3, pool.size());

        Map<String, Integer> counts = new HashMap<>();
        // The seeded Random makes the draws repeatable; 10 000 draws at weights 70:20:10 should
        // give about 7000, 2000 and 1000, each within 300.
        for (String s : pool.next(10_000, new Random(7))) counts.merge(s, 1, Integer::sum);
        assertEquals(Set.of("common", "rare", "scarce"), counts.keySet());
        assertEquals(7000, counts.get("common"), 300);
        assertEquals(2000, counts.get("rare"), 300);
        assertEquals(1000, counts.get("scarce"), 300);

        // Asking for 5 unique entries from a pool of 3 returns all 3, with no repeats.
        List<String> unique = pool.nextUnique(5, new Random(7));
        assertEquals(3, unique.size());
        assertEquals(3, new HashSet<>(unique).size());
    }
}
