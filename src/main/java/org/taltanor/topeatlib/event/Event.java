package org.taltanor.topeatlib.event;

/**
 * Base class for events posted on an {@link EventBus}; a handler cancels one to stop
 * lower-priority handlers.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
