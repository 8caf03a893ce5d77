/*
 * Checks EventBus ordering, cancellation and removal using a bare Event subclass. Handlers run
 * from the highest priority down, and a handler that cancels stops the rest and makes post return
 * true. unregister removes only the exact handler object that was registered.
 */
package org.taltanor.topeatlib.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class EventBusTest {

    static class Ping extends Event {}

    @Test
    void handlersRunHighestPriorityFirstUntilOneCancels() {
        EventBus bus = new EventBus();
        List<String> calls = new ArrayList<>();
        // A handler registered with no priority must run between priorities 10 and -5.
        bus.register(Ping.class, e -> calls.add("default"));
        bus.register(Ping.class, e -> calls.add("low"), -5);
        bus.register(Ping.class, e -> calls.add("high"), 10);
        // post returns false when no handler cancelled.
        assertFalse(bus.post(new Ping()));
        assertEquals(List.of("high", "default", "low"), calls);

        // Registered after a post, so it must join the next one.
        bus.register(Ping.class, e -> {
            calls.add("cancel");
            e.setCancelled(true);
        }, 5);
        calls.clear();
        assertTrue(bus.post(new Ping()));
        assertEquals(List.of("high", "cancel"), calls);
    }

    @Test
    void unregisterRemovesOnlyTheSameHandlerInstance() {
        EventBus bus = new EventBus();
        List<String> calls = new ArrayList<>();
        Consumer<Ping> first = e -> calls.add("first");
        bus.register(Ping.class, first);
        bus.register(Ping.class, e -> calls.add("second"));
        // A lambda with the same body is a different object, so nothing is removed and the count
        // stays 2.
        bus.unregister(Ping.class, e -> calls.add("first"));
        assertEquals(2, bus.subscriberCount());

        bus.unregister(Ping.class, first);
        assertEquals(1, bus.subscriberCount());
        bus.post(new Ping());
        assertEquals(List.of("second"), calls);
    }
}
