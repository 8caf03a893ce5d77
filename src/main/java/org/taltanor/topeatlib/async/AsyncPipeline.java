package org.taltanor.topeatlib.async;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Multi-stage async pipeline executor.
 *
 * <p>Each stage runs in sequence. If any stage fails, the remaining stages
 * are skipped and the returned future completes with that exception.
 *
 * <pre>{@code
 * AsyncPipeline<float[]> pipeline = AsyncPipeline.<float[]>create(executor)
 *     .then("noise", terrain -> applyNoise(terrain))
 *     .then("biomes", noisyTerrain -> addBiomes(noisyTerrain));
 * CompletableFuture<float[]> result = pipeline.execute(terrain);
 * }</pre>
 *
 * @param <T> the pipeline data type
 */
public class AsyncPipeline<T> {

    private final List<Stage<T>> stages = new ArrayList<>();
    private final Executor executor;
    /**
     * Shared by every execute() call on this instance and read only between stages, so a stage
     * that is already running is never interrupted.
     */
    private volatile boolean cancelled = false;

    public AsyncPipeline(Executor executor) {
        this.executor = executor;
    }

    public static <T> AsyncPipeline<T> create(Executor executor) {
        return new AsyncPipeline<>(executor);
    }

    /**
     * Add a synchronous stage (runs on the worker executor).
     *
     * @param name  stage name
     * @param stage the function to execute
     * @return itself, for fluent chaining
     */
    public AsyncPipeline<T> then(String name, Function<T, T> stage) {
        return then(name, stage, 0);
    }

    public AsyncPipeline<T> then(String name, Function<T, T> stage, int weight) {
        stages.add(new Stage<>(name, stage, weight));
        return this;
    }

    /**
     * Add a stage that supplies its own future.
     */
    public AsyncPipeline<T> thenAsync(String name, Function<T, CompletableFuture<T>> stage) {
        return thenAsync(name, stage, 0);
    }

    public AsyncPipeline<T> thenAsync(String name, Function<T, CompletableFuture<T>> stage, int weight) {
        stages.add(new Stage<>(name, null, stage, weight));
        return this;
    }

    /**
     * Execute the pipeline.
     *
     * @param input initial data
     * @return future completing with the final result or failing with the first stage exception
     */
    public CompletableFuture<T> execute(T input) {
        if (stages.isEmpty()) {
            // With no stages the input comes back at once, without touching the executor.
            return CompletableFuture.completedFuture(input);
        }

        // Reset here, so a cancel() issued before execute() has no effect on this run.
        cancelled = false;
        CompletableFuture<T> promise = new CompletableFuture<>();

        // Start with the first stage
        runStage(0, input, promise);

        return promise;
    }

    /**
     * Runs stage index, then chains index + 1 from its completion. Past the last stage, the
     * promise completes with the current value.
     */
    private void runStage(int index, T input, CompletableFuture<T> promise) {
        if (cancelled) {
            promise.cancel(false);
            return;
        }

        if (index >= stages.size()) {
            promise.complete(input);
            return;
        }

        Stage<T> stage = stages.get(index);

        CompletableFuture<T> stageFuture;
        if (stage.asyncFn != null) {
            try {
                // A synchronous throw from the function becomes a failed future, so it takes the
                // same error path as an asynchronous failure.
                stageFuture = stage.asyncFn.apply(input);
            } catch (Exception e) {
                stageFuture = CompletableFuture.failedFuture(e);
            }
        } else {
            // Exceptions thrown here reach the callback wrapped in a CompletionException, so the
            // promise fails with the wrapper rather than the raw exception.
            stageFuture = CompletableFuture.supplyAsync(
                () -> stage.fn.apply(input), executor
            );
        }

        // Continuing on the executor keeps the next stage off the thread that completed a
        // caller-supplied future. Each step is also a fresh task, so the stack does not grow with
        // the stage count.
        stageFuture.whenCompleteAsync((result, error) -> {
            if (error != null) {
                promise.completeExceptionally(error);
            } else {
                runStage(index + 1, result, promise);
            }
        }, executor);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * runStage treats a null asyncFn as a synchronous stage and calls fn.
     */
    private record Stage<T>(
            String name,
            Function<T, T> fn,
            Function<T, CompletableFuture<T>> asyncFn,
            int weight
    ) {
        Stage(String name, Function<T, T> fn, int weight) {
            this(name, fn, null, weight);
        }
    }
}
