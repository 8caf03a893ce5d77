/*
 * Generates fast, non-cryptographic pseudo-random numbers from two 64-bit state words. setSeed
 * spreads one seed into both words through splitMix. nextLong builds its output from both words
 * and then scrambles them with xor, shift and rotate steps. Every other method derives its value
 * from one or two nextLong calls, so the same seed always yields the same sequence.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.concurrent.ThreadLocalRandom;

public class FastRandom {
    private long seed0;
    private long seed1;

    public FastRandom() {
        this(ThreadLocalRandom.current().nextLong());
    }

    public FastRandom(long seed) {
        setSeed(seed);
    }

    public void setSeed(long seed) {
        this.seed0 = splitMix(seed);
        this.seed1 = splitMix(this.seed0);
    }

    private static long splitMix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    public long nextLong() {
        long s0 = seed0;
        long s1 = seed1;
        long result = Long.rotateLeft(s0 + s1, 17) + s0;
        s1 ^= s0;
        seed0 = Long.rotateLeft(s0, 49) ^ s1 ^ (s1 << 21);
        seed1 = Long.rotateLeft(s1, 28);
        return result;
    }

    public int nextInt() {
        return (int) nextLong();
    }

    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("bound must be positive");
        // Multiplies the low 32 bits by bound and keeps the top 32 bits, which maps the result
        // into [0, bound); low bits 0x80000000 with bound 10 give 5.
        long r = (nextLong() & 0xFFFFFFFFL) * bound;
        return (int) (r >>> 32);
    }

    public int nextInt(int min, int max) {
        // max is exclusive, and max must exceed min or nextInt(bound) throws.
        return min + nextInt(max - min);
    }

    public float nextFloat() {
        // Keeps 24 random bits scaled by 2^-24, giving a value in [0, 1); nextDouble does the same
        // with 53 bits.
        return (nextLong() & 0x00FFFFFFL) * 0x1.0p-24f;
    }

    public double nextDouble() {
        return (nextLong() & 0x001FFFFFFFFFFFFFL) * 0x1.0p-53;
    }

    public boolean nextBoolean() {
        return nextLong() < 0;
    }

    public void nextBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i += 8) {
            long r = nextLong();
            int n = Math.min(8, bytes.length - i);
            for (int j = 0; j < n; j++) {
                // Bytes come from each long lowest byte first, and the last chunk uses only as
                // many low bytes as remain.
                bytes[i + j] = (byte) (r >>> (j * 8));
            }
        }
    }

    public double nextGaussian() {
        double u = nextDouble();
        double v = nextDouble();
        // Box–Muller transform using only the cosine branch, so each Gaussian costs two doubles.
        return Math.sqrt(-2.0 * Math.log(u)) * Math.cos(2.0 * Math.PI * v);
    }
}
