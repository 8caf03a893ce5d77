package org.taltanor.topeatlib.async;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Processes batches of items in chunks of at most maxOpsPerTick
 * on a single daemon scheduler thread.
 *
 * <pre>{@code
 * ThrottledExecutor throttled = new ThrottledExecutor(
 *     "terrain-throttle",
 *     200,                     // max ops per tick
 *     50                       // tick interval (ms)
 * );
 *
 * throttled.submitBatch(items, this::processItem);
 * }</pre>
 */
public class ThrottledExecutor {

    private final String name;
    private final int maxOpsPerTick;
    private final long tickDurationMs;
    /**
     * One daemon thread runs both the counter reset and every chunk, so chunks never run
     * concurrently and the thread does not keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler;
    private final AtomicLong opsThisTick = new AtomicLong(0);
    /**
     * Chunks that found the tick's budget spent, in arrival order; touched only on the scheduler
     * thread.
     */
    private final Queue<Runnable> waiting = new ArrayDeque<>();
    /** Set by shutdown, after which no counter reset comes for a waiting chunk. */
    private volatile boolean stopped;

    /**
     * @param name          executor name
     * @param maxOpsPerTick max operations per chunk and per tick
     * @param tickDurationMs how often the ops counter is reset (in ms)
     */
    public ThrottledExecutor(String name, int maxOpsPerTick, long tickDurationMs) {
        this.name = name;
        this.maxOpsPerTick = maxOpsPerTick;
        // tickDurationMs must be positive, because scheduleAtFixedRate rejects a zero or negative
        // period with IllegalArgumentException.
        this.tickDurationMs = tickDurationMs;

        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name + "-throttler");
            t.setDaemon(true);
            return t;
        });

        // Reset ops counter every tick, then run the chunks that waited for it, in their order;
        // any that find the budget spent again wait behind the rest.
        this.scheduler.scheduleAtFixedRate(
            () -> {
                opsThisTick.set(0);
                runWaiting();
            },
            tickDurationMs,
            tickDurationMs,
            TimeUnit.MILLISECONDS
        );
    }

    /**
     * Submit a batch of items to process in chunks.
     * Items are processed in chunks of at most maxOpsPerTick, sharing that budget per tick.
     *
     * @param items   items to process
     * @param processor function to process each item
     * @return future that completes when all items are processed
     */
    public <T> CompletableFuture<Void> submitBatch(Iterable<T> items, Consumer<T> processor) {
        CompletableFuture<Void> future = new CompletableFuture<>();

        // The iterator is created on the scheduler thread, so the iterable is first read there,
        // not on the caller's thread.
        scheduler.submit(() -> {
            try {
                processBatch(items.iterator(), processor, future);
            } catch (Exception e) {
                // A processor exception ends the batch here, and items after the failing one are
                // never processed.
                future.completeExceptionally(e);
            }
        });

        return future;
    }

    private <T> void processBatch(
            Iterator<T> iterator,
            Consumer<T> processor,
            CompletableFuture<Void> future
    ) {
        // An empty batch completes on its first run.
        if (!iterator.hasNext()) {
            future.complete(null);
            return;
        }

        Runnable next = () -> {
            try {
                processBatch(iterator, processor, future);
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        };
        // A chunk may use only what is left of this tick's budget; with none left it waits for the
        // counter reset, keeping its turn.
        long budget = maxOpsPerTick - opsThisTick.get();
        if (budget <= 0) {
            // Fails the batch as a rejected resubmit does.
            if (stopped) throw new RejectedExecutionException(name + " is shut down");
            waiting.add(next);
            return;
        }
        // hasNext() is tested before the budget, and the budget before next(), so no item is
        // pulled and then dropped when a chunk fills. With 200, one chunk handles at most 200
        // items.
        while (iterator.hasNext() && budget-- > 0) {
            processor.accept(iterator.next());
            opsThisTick.incrementAndGet();
        }

        // Resubmitting instead of looping puts the rest behind tasks already queued, so batches
        // submitted together take turns chunk by chunk.
        if (iterator.hasNext()) {
            // Queue the next chunk
            scheduler.submit(next);
        } else {
            future.complete(null);
        }
    }

    /** Shut down the throttler; batches still waiting for a tick fail. */
    public void shutdown() {
        if (stopped) return;
        stopped = true;
        // Shutdown cancels the counter reset, so the chunks waiting for it run once more and fail.
        scheduler.execute(this::runWaiting);
        scheduler.shutdown();
    }

    /** Runs each chunk waiting now once; one that parks again goes behind the rest. */
    private void runWaiting() {
        for (int n = waiting.size(); n > 0; n--) waiting.poll().run();
    }

    /** Block until the scheduler terminates after shutdown, or timeout. */
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return scheduler.awaitTermination(timeout, unit);
    }
}
