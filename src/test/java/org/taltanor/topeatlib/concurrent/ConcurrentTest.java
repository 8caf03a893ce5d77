/*
 * Checks timing helpers against real sleeps and clocks, and the rest against fixed outcomes. The
 * helpers are a debouncer that delivers only a burst's last value after a delay, and a seeded
 * random generator. They also include future combinators, a tick lag monitor, a windowed latency
 * tracker, rate limiters and a scheme that maps keys to a fixed set of locks.
 */
package org.taltanor.topeatlib.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConcurrentTest {

    @Test
    void debouncerDeliversOnlyTheLastValueOfABurst() throws Exception {
        BlockingQueue<Integer> delivered = new LinkedBlockingQueue<>();
        // With a 200 ms delay, five quick pushes must give one delivery, the value 5, no sooner
        // than 200 ms after the pushes began.
        Debouncer<Integer> debouncer = new Debouncer<>(200, delivered::add);
        long start = System.nanoTime();
        for (int i = 1; i <= 5; i++) debouncer.push(i);
        assertEquals(5, delivered.poll(10, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));

        debouncer.push(6);
        // cancel must drop the pending 6; waiting 600 ms, three times the delay, shows nothing
        // arrives.
        debouncer.cancel();
        assertNull(delivered.poll(600, TimeUnit.MILLISECONDS));
        debouncer.shutdown();
    }

    @Test
    void fastRandomRepeatsItsStreamAndStaysInRange() {
        // Both generators use the same seed, and b makes every call a makes, bounded ones
        // included, so the two stay in step for each nextLong comparison.
        FastRandom a = new FastRandom(99);
        FastRandom b = new FastRandom(99);
        for (int i = 0; i < 1000; i++) {
            assertEquals(a.nextLong(), b.nextLong());
            int bounded = a.nextInt(10);
            assertTrue(bounded >= 0 && bounded < 10);
            // The range is lower-inclusive and upper-exclusive, so results run from -3 to 3.
            int ranged = a.nextInt(-3, 4);
            assertTrue(ranged >= -3 && ranged < 4);
            double d = a.nextDouble();
            assertTrue(d >= 0 && d < 1);
            b.nextInt(10);
            b.nextInt(-3, 4);
            b.nextDouble();
        }
        assertThrows(IllegalArgumentException.class, () -> a.nextInt(0));
    }

    @Test
    void futureCollectorCombinesOutcomes() throws Exception {
        CompletableFuture<String> slow = new CompletableFuture<>();
        CompletableFuture<String> fast = CompletableFuture.completedFuture("fast");
        // all keeps input order, so slow comes first even though it completes last.
        CompletableFuture<List<String>> all = FutureCollector.all(List.of(slow, fast));
        slow.complete("slow");
        assertEquals(List.of("slow", "fast"), all.get(5, TimeUnit.SECONDS));

        CompletableFuture<String> failed = CompletableFuture.failedFuture(new IllegalStateException());
        assertThrows(ExecutionException.class,
            () -> FutureCollector.all(List.of(fast, failed)).get(5, TimeUnit.SECONDS));
        // One failure fails all, while allSettled leaves out the failed future and keeps only
        // fast.
        assertEquals(List.of("fast"),
            FutureCollector.allSettled(List.of(failed, fast)).get(5, TimeUnit.SECONDS));

        CompletableFuture<String> late = new CompletableFuture<>();
        // firstOf must not settle on the already failed future; it stays pending until late
        // succeeds.
        CompletableFuture<String> first = FutureCollector.firstOf(List.of(failed, late));
        assertFalse(first.isDone());
        late.complete("late");
        assertEquals("late", first.get(5, TimeUnit.SECONDS));
    }

    @Test
    void lagMonitorBuildsUpLagAndCatchesUpAfterASpike() throws Exception {
        LagMonitor monitor = new LagMonitor();
        Thread.sleep(160);
        // A single 160 ms gap before the first tick marks the monitor as catching up.
        monitor.tick();
        assertTrue(monitor.isCatchingUp());
        // Two 110 ms ticks do not yet count as lagging; a third one does, with severity above
        // 0.25, so lag builds over several ticks.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(110);
            monitor.tick();
        }
        assertFalse(monitor.isLagging());
        Thread.sleep(110);
        monitor.tick();
        assertTrue(monitor.isLagging());
        assertTrue(monitor.getLagSeverity() > 0.25);
    }

    @Test
    void latencyTrackerWindowsSpikesAndJitter() {
        // Samples are in nanoseconds, and the window holds the last 20.
        LatencyTracker tracker = new LatencyTracker(20);
        tracker.addSample(1_000_000);
        tracker.addSample(10_000_000);
        assertFalse(tracker.isSpike());
        // Population jitter of 1 ms and 10 ms is 4.5 ms.
        assertEquals(4.5, tracker.getJitterMs(), 1e-9);

        tracker.reset();
        // After 25 samples of 1 ms only 20 are kept; the 10 ms sample pushes out the oldest,
        // giving 19 × 1 + 10 = 29 ms over 20 = 1.45 ms.
        for (int i = 0; i < 25; i++) tracker.addSample(1_000_000);
        assertEquals(20, tracker.sampleCount());
        tracker.addSample(10_000_000);
        assertEquals(20, tracker.sampleCount());
        assertEquals(1.45, tracker.getAverageMs(), 1e-9);
        assertTrue(tracker.isSpike());
        assertTrue(tracker.isLagging());
        assertFalse(tracker.isElevated(2.0));

        tracker.reset();
        assertEquals(0, tracker.sampleCount());
        // reset clears both the window and the last sample.
        assertEquals(0, tracker.getLastNanos());
    }

    @Test
    void rateLimitersGivePermitsPerInterval() throws Exception {
        // One permit per 200 ms: an immediate second try fails, and after 250 ms a permit is
        // available again.
        RateLimiter limiter = new RateLimiter(200, TimeUnit.MILLISECONDS);
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        Thread.sleep(250);
        assertTrue(limiter.tryAcquire());

        // Three permits are granted in a row, and the fourth immediate try is refused.
        RateLimiter.BurstRateLimiter burst =
            new RateLimiter.BurstRateLimiter(10, TimeUnit.SECONDS, 3);
        for (int i = 0; i < 3; i++) assertTrue(burst.tryAcquire());
        assertFalse(burst.tryAcquire());
    }

    @Test
    void stripedLockMapsKeysToFixedStripes() {
        // A request for 5 stripes gives 8; int keys 13 and 5 must share a stripe, matching 13 mod
        // 8 = 5.
        StripedLock locks = new StripedLock(5);
        assertEquals(8, locks.stripeCount());
        assertSame(locks.get(13), locks.get(5));
        assertSame(locks.get(13L), locks.get(13L));
        assertSame(locks.get("key"), locks.get("key"));
        // lock and unlock by key must act on the same lock that get returns for that key.
        locks.lock("key");
        assertTrue(locks.get("key").isHeldByCurrentThread());
        locks.unlock("key");
        assertFalse(locks.get("key").isLocked());
    }
}
