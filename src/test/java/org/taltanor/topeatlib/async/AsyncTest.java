/*
 * Exercises AsyncPipeline and ThrottledExecutor. A pipeline passes one value through its named
 * stages in order, stops at the first stage that throws, and stops when cancelled mid-stage. A
 * throttled executor feeds batch items to a processor in list order, a limited number per tick. It
 * fails the batch future when the processor throws, and fails a batch still waiting for the next
 * tick when shut down. Pipeline tests share a two-thread pool that is shut down after each test.
 */
package org.taltanor.topeatlib.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AsyncTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own pool;
     * shutdownNow interrupts anything a test left running.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    @AfterEach
    void shutdown() {
        executor.shutdownNow();
    }

    @Test
    void pipelineRunsStagesInOrder() throws Exception {
        CompletableFuture<Integer> result = AsyncPipeline.<Integer>create(executor)
            .then("add", x -> x + 1)
            .thenAsync("double", x -> CompletableFuture.supplyAsync(() -> x * 2, executor))
            .then("subtract", x -> x - 3)
            .execute(5);
        // Traced: 5 + 1 = 6, the async stage doubles it to 12, and 12 − 3 = 9.
        assertEquals(9, result.get(5, TimeUnit.SECONDS));
        // A pipeline with no stages must already be complete with its input, so getNow returns 7
        // rather than the null default.
        assertEquals(7, AsyncPipeline.<Integer>create(executor).execute(7).getNow(null));
    }

    @Test
    void pipelineFailureSkipsLaterStages() {
        AtomicBoolean later = new AtomicBoolean();
        CompletableFuture<Integer> result = AsyncPipeline.<Integer>create(executor)
            .then("fail", x -> {
                throw new IllegalStateException("boom");
            })
            .then("later", x -> {
                later.set(true);
                return x;
            })
            .execute(1);
        // get wraps the stage's exception in an ExecutionException, and its cause must be the
        // stage's own IllegalStateException; the unset flag shows the stage after the failure
        // never ran.
        ExecutionException e = assertThrows(ExecutionException.class,
            () -> result.get(5, TimeUnit.SECONDS));
        assertInstanceOf(IllegalStateException.class, e.getCause());
        assertFalse(later.get());
    }

    @Test
    void pipelineCancelledWhileAStageRuns() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean later = new AtomicBoolean();
        // The started latch proves the slow stage is running before cancel, and the release latch
        // holds it there until after cancel, so the cancel lands mid-stage; the 5 s wait bounds a
        // hung run.
        AsyncPipeline<Integer> pipeline = AsyncPipeline.<Integer>create(executor)
            .then("slow", x -> {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return x;
            })
            .then("later", x -> {
                later.set(true);
                return x;
            });
        CompletableFuture<Integer> result = pipeline.execute(1);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pipeline.cancel();
        release.countDown();
        // After the held stage returns, the result must report CancellationException, and the next
        // stage must not have run.
        assertThrows(CancellationException.class, () -> result.get(5, TimeUnit.SECONDS));
        assertFalse(later.get());
    }

    @Test
    void throttledBatchHoldsToTheTickLimit() throws Exception {
        long start = System.nanoTime();
        // The timing check below treats 10 as the item limit per tick and 20 as the tick length in
        // milliseconds.
        ThrottledExecutor throttled = new ThrottledExecutor("test", 10, 20);
        List<Integer> items = IntStream.range(0, 50).boxed().toList();
        // A plain list with an equality check: every item must reach the processor, in the same
        // order as the input.
        List<Integer> seen = new ArrayList<>();
        throttled.submitBatch(items, seen::add).get(10, TimeUnit.SECONDS);
        long elapsedMs = (System.nanoTime() - start) / 1_000_000;
        throttled.shutdown();
        assertEquals(items, seen);
        // 50 items at 10 per tick need at least four counter resets.
        assertTrue(elapsedMs >= 4 * 20, "took only " + elapsedMs + " ms");
    }

    @Test
    void throttledProcessorExceptionFailsTheBatch() throws Exception {
        // With 2 items per tick, items 0, 1 and 2 are processed, then item 3 throws, and items 4
        // and 5 must never be processed.
        ThrottledExecutor throttled = new ThrottledExecutor("test", 2, 10);
        List<Integer> seen = new ArrayList<>();
        CompletableFuture<Void> result = throttled.submitBatch(List.of(0, 1, 2, 3, 4, 5), i -> {
            if (i == 3) throw new IllegalStateException("bad item");
            seen.add(i);
        });
        assertThrows(ExecutionException.class, () -> result.get(5, TimeUnit.SECONDS));
        throttled.shutdown();
        // The executor must still terminate after a batch failed inside its processor.
        assertTrue(throttled.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2), seen);
    }

    @Test
    void throttledShutdownFailsABatchWaitingForTheTick() throws Exception {
        // The tick never comes during the test, so the second batch waits for it.
        ThrottledExecutor throttled = new ThrottledExecutor("test", 10, 60_000);
        // Ten items use up the whole budget of the 60 s tick.
        throttled.submitBatch(IntStream.range(0, 10).boxed().toList(), i -> {})
            .get(5, TimeUnit.SECONDS);
        // Not waited on, since it can only run after a tick that never comes during the test.
        CompletableFuture<Void> waiting = throttled.submitBatch(List.of(1), i -> {});
        // Runs after the second batch has found the budget spent.
        throttled.submitBatch(List.of(), i -> {}).get(5, TimeUnit.SECONDS);
        throttled.shutdown();
        ExecutionException e = assertThrows(ExecutionException.class,
            () -> waiting.get(5, TimeUnit.SECONDS));
        // Shutdown must complete the parked batch exceptionally with RejectedExecutionException as
        // the cause; otherwise the 5 s get would time out.
        assertInstanceOf(RejectedExecutionException.class, e.getCause());
        assertTrue(throttled.awaitTermination(5, TimeUnit.SECONDS));
    }
}
