/*
 * Holds one handler with its event class, priority and active flag. compareTo puts higher priority
 * first, and deactivate returns an inactive copy instead of changing this one.
 */
package org.taltanor.topeatlib.event;

import java.util.function.Consumer;

/**
 * Event subscription entry with priority.
 */
public record Subscription<T extends Event>(
    Class<T> eventType,
    Consumer<T> handler,
    int priority,
    boolean active
) implements Comparable<Subscription<?>> {

    @Override
    public int compareTo(Subscription<?> o) {
        return Integer.compare(o.priority, this.priority);
    }

    public Subscription<T> deactivate() {
        return new Subscription<>(eventType, handler, priority, false);
    }
}
