/*
 * Provides two non-blocking throttles. RateLimiter grants at most one permit per interval, and
 * BurstRateLimiter grants up to maxBurst permits per fixed window. Both use System.nanoTime and
 * compare-and-set on atomics instead of locks.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RateLimiter {
    private final long intervalNanos;
    private final AtomicLong lastPermit = new AtomicLong(0);

    public RateLimiter(long interval, TimeUnit unit) {
        this.intervalNanos = unit.toNanos(interval);
    }

    public boolean tryAcquire() {
        long now = System.nanoTime();
        long last = lastPermit.get();
        if (now - last >= intervalNanos) {
            // When several threads pass the time check together, only one compareAndSet succeeds;
            // the others get false.
            return lastPermit.compareAndSet(last, now);
        }
        return false;
    }

    public void acquire() {
        while (!tryAcquire()) {
            // Spins with yield rather than sleeping, using CPU until a permit is won.
            Thread.yield();
        }
    }

    public static class BurstRateLimiter {
        private final long intervalNanos;
        private final int maxBurst;
        private final AtomicInteger permitsUsed = new AtomicInteger(0);
        private final AtomicLong lastReset = new AtomicLong(System.nanoTime());

        public BurstRateLimiter(long interval, TimeUnit unit, int maxBurst) {
            this.intervalNanos = unit.toNanos(interval);
            this.maxBurst = maxBurst;
        }

        public boolean tryAcquire() {
            long now = System.nanoTime();
            long resetTime = lastReset.get();
            if (now - resetTime >= intervalNanos) {
                // Only the thread whose compareAndSet wins clears the count, so each window resets
                // once.
                if (lastReset.compareAndSet(resetTime, now)) {
                    permitsUsed.set(0);
                }
            }
            // Calls over the limit still raise the counter until the next reset; with maxBurst 3,
            // the fourth call in a window returns false.
            return permitsUsed.incrementAndGet() <= maxBurst;
        }
    }
}
