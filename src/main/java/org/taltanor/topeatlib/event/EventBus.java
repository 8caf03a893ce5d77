/*
 * Dispatches events to handlers registered per event class, calling them from highest to lowest
 * priority. Subscriptions sit in a multimap keyed by event class. Post sorts a class's
 * subscriptions on first use and caches that list, and register and unregister drop the cached
 * list for their class so the next post sorts again. Lookup uses the event's exact runtime class,
 * so a handler registered for a supertype is not called for a subclass event.
 */
package org.taltanor.topeatlib.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import org.taltanor.topeatlib.collection.MultiMap;

/**
 * Priority-sorted event bus.
 */
public class EventBus {

    private final MultiMap<Class<? extends Event>, Subscription<?>> subscriptions =
        new MultiMap<>(ConcurrentHashMap::new, CopyOnWriteArraySet::new);
    private final Map<Class<? extends Event>, List<Subscription<?>>> sortedCache = new ConcurrentHashMap<>();

    public <T extends Event> void register(Class<T> eventType, Consumer<T> handler) {
        // Default priority 0 runs after positive priorities and before negative ones.
        register(eventType, handler, 0);
    }

    public <T extends Event> void register(Class<T> eventType, Consumer<T> handler, int priority) {
        Subscription<T> sub = new Subscription<>(eventType, handler, priority, true);
        subscriptions.put(eventType, sub);
        sortedCache.remove(eventType);
    }

    @SuppressWarnings("unchecked")
    public <T extends Event> boolean post(T event) {
        List<Subscription<?>> handlers = sortedCache.computeIfAbsent(event.getClass(), type -> {
            ArrayList<Subscription<?>> list = new ArrayList<>(subscriptions.get(type));
            // Natural order comes from Subscription.compareTo, so priorities 5, 0 and -1 are
            // called in that order.
            list.sort(null);
            return list;
        });

        for (Subscription<?> sub : handlers) {
            if (!sub.active()) continue;
            ((Consumer<T>) sub.handler()).accept(event);
            // Once a handler cancels the event, no lower-priority handler sees it, and the return
            // value reports the cancellation.
            if (event.isCancelled()) break;
        }
        return event.isCancelled();
    }

    public <T extends Event> void unregister(Class<T> eventType, Consumer<T> handler) {
        Set<Subscription<?>> subs = subscriptions.get(eventType);
        // Iterates over a snapshot, so removals do not disturb the loop.
        for (Subscription<?> sub : List.copyOf(subs)) {
            // Matches by reference, so only the same Consumer instance that was passed to register
            // is removed.
            if (sub.handler() == handler) {
                subscriptions.remove(eventType, sub);
            }
        }
        sortedCache.remove(eventType);
    }

    public void clear() {
        subscriptions.clear();
        sortedCache.clear();
    }

    public int subscriberCount() {
        return subscriptions.size();
    }
}
