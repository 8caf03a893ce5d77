/*
 * Maps keys onto a fixed pool of ReentrantLocks, so equal keys always share a lock while distinct
 * keys may share one too. Callers must unlock with the same key they locked with.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.concurrent.locks.ReentrantLock;

public class StripedLock {
    private final ReentrantLock[] locks;

    public StripedLock(int stripes) {
        int n = 1;
        while (n < stripes) {
            // Rounds up to a power of two so that masking with length-1 picks a slot. For example,
            // 5 stripes give 8, and key 13 maps to 13 & 7 = 5; zero or negative stripes give one
            // lock.
            n <<= 1;
        }
        this.locks = new ReentrantLock[n];
        for (int i = 0; i < n; i++) {
            locks[i] = new ReentrantLock();
        }
    }

    public ReentrantLock get(int key) {
        return locks[key & (locks.length - 1)];
    }

    public ReentrantLock get(long key) {
        // Folds the high 32 bits into the low ones so that both halves affect the chosen stripe.
        return locks[(int) (key ^ (key >>> 32)) & (locks.length - 1)];
    }

    public ReentrantLock get(Object key) {
        return locks[key.hashCode() & (locks.length - 1)];
    }

    public void lock(int key) {
        get(key).lock();
    }

    public void unlock(int key) {
        get(key).unlock();
    }

    public void lock(long key) {
        get(key).lock();
    }

    public void unlock(long key) {
        get(key).unlock();
    }

    public void lock(Object key) {
        get(key).lock();
    }

    public void unlock(Object key) {
        get(key).unlock();
    }

    public int stripeCount() {
        return locks.length;
    }
}
