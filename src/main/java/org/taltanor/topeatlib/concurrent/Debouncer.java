/*
 * Collapses bursts of push calls into one callback. Each push stores the value and restarts a
 * timer, and fire hands the latest value to the callback only once delayMs passes with no further
 * push. Timers run on one daemon scheduler thread, so callbacks run one at a time and do not keep
 * the JVM alive. After shutdown, the executor rejects further pushes.
 */
package org.taltanor.topeatlib.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class Debouncer<T> {
    private final long delayMs;
    private final Consumer<T> callback;
    private final ScheduledExecutorService scheduler;
    private final Object lock = new Object();
    private ScheduledFuture<?> pending;
    private T latestValue;

    public Debouncer(long delayMs, Consumer<T> callback) {
        this.delayMs = delayMs;
        this.callback = callback;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "topeatlib-debouncer");
            t.setDaemon(true);
            return t;
        });
    }

    public void push(T value) {
        synchronized (lock) {
            this.latestValue = value;
            // cancel(false) does not interrupt a fire that is already running, so that call still
            // delivers its value.
            if (pending != null && !pending.isDone()) {
                pending.cancel(false);
            }
            pending = scheduler.schedule(this::fire, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void fire() {
        T value;
        synchronized (lock) {
            value = latestValue;
        }
        // The callback runs outside the lock so that a slow callback does not hold up push.
        callback.accept(value);
    }

    public void cancel() {
        synchronized (lock) {
            if (pending != null) {
                pending.cancel(false);
            }
        }
    }

    public void shutdown() {
        cancel();
        scheduler.shutdown();
    }
}
