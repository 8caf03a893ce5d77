package org.taltanor.topeatlib.collection;

/**
 * Hash mixing utilities for primitives, objects and strings.
 */
public final class HashUtils {

    private HashUtils() {}

    /** Integer hash mix — good distribution, very fast. */
    public static int mix(int h) {
        // Shift-multiply rounds spread high bits into the low bits that power-of-two tables mask.
        // mix(0) is 0.
        h ^= h >>> 16;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        return h;
    }

    /** Combine two integers into one hash. */
    public static int hash(int a, int b) {
        // Int overflow wraps, and distinct pairs can collide: (31, 0) and (0, 1) both feed 31.
        return mix(a + 31 * b);
    }

    /** Combine three integers into one hash (3D position). */
    public static int hash(int a, int b, int c) {
        return mix(a + 31 * (b + 31 * c));
    }

    /** Combine a long into a hash. */
    public static int hash(long v) {
        return mix(Long.hashCode(v));
    }

    /** Combine a float (as bits) into a hash. */
    public static int hash(float v) {
        // Raw bits are used, so 0.0f and -0.0f hash differently, as do distinct NaN bit patterns.
        return mix(Float.floatToRawIntBits(v));
    }

    /** Combine a double (as bits) into a hash. */
    public static int hash(double v) {
        long bits = Double.doubleToRawLongBits(v);
        return mix((int) (bits ^ (bits >>> 32)));
    }

    /** Combine an Object's hashCode into a hash. */
    public static int hash(Object o) {
        // Null hashes to 0, the same as an object whose hashCode is 0.
        return o != null ? mix(o.hashCode()) : 0;
    }

    /**
     * Hash a string: polynomial hash over its chars, then mixed.
     */
    public static int stringHash(String s) {
        // This is the same polynomial as String.hashCode, so the result equals mix(s.hashCode()).
        // A null string throws.
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        return mix(h);
    }
}
