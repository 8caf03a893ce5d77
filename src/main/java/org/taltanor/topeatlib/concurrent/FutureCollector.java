/*
 * Static helpers that combine CompletableFutures without blocking. all waits for every future and
 * fails if any fails. allSettled waits for every future whatever its outcome, firstOf takes the
 * first success, and each runs a handler on every completion. map starts one future per item and
 * then waits on them as all does.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class FutureCollector {
    public static <T> CompletableFuture<List<T>> all(List<CompletableFuture<T>> futures) {
        // If any input fails, allOf completes exceptionally and thenApply is skipped, so the
        // returned future fails too. Otherwise every future is done, and getNow(null) reads each
        // value in input order.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .thenApply(v -> futures.stream()
                        .map(f -> f.getNow(null))
                        .collect(Collectors.toList()));
    }

    public static <T> CompletableFuture<List<T>> all(CompletableFuture<T>... futures) {
        // List.of rejects null elements with a NullPointerException.
        return all(List.of(futures));
    }

    public static <T> CompletableFuture<List<T>> allSettled(List<CompletableFuture<T>> futures) {
        ArrayList<T> results = new ArrayList<>();
        ArrayList<Throwable> errors = new ArrayList<>();
        CompletableFuture<Void> remaining = new CompletableFuture<>();
        // Counts down once per completion, and whichever callback reaches zero completes
        // remaining; an empty input completes at once with an empty list.
        AtomicInteger count = new AtomicInteger(futures.size());
        // nothing to wait for
        if (futures.isEmpty()) remaining.complete(null);

        for (CompletableFuture<T> f : futures) {
            f.whenComplete((r, t) -> {
                // Callbacks may run on different threads, so additions to the plain lists are
                // serialized. Successes are appended in completion order, not input order, and a
                // failed future adds nothing to the returned list.
                synchronized (results) {
                    if (t != null) errors.add(t);
                    else results.add(r);
                }
                if (count.decrementAndGet() == 0) remaining.complete(null);
            });
        }

        return remaining.thenApply(v -> results);
    }

    public static <T, R> CompletableFuture<List<R>> map(List<T> items, Function<T, CompletableFuture<R>> mapper) {
        List<CompletableFuture<R>> futures = items.stream().map(mapper).collect(Collectors.toList());
        return all(futures);
    }

    public static <T> CompletableFuture<T> firstOf(List<CompletableFuture<T>> futures) {
        CompletableFuture<T> result = new CompletableFuture<>();
        for (CompletableFuture<T> f : futures) {
            f.whenComplete((r, t) -> {
                // Failures are ignored; the first success completes result, and later complete
                // calls have no effect.
                if (t == null) result.complete(r);
            });
        }
        return result;
    }

    public static <T> CompletableFuture<Void> each(List<CompletableFuture<T>> futures, BiConsumer<T, Throwable> handler) {
        for (CompletableFuture<T> f : futures) {
            f.whenComplete(handler);
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }
}
