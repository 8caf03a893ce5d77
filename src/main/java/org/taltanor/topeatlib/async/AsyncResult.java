package org.taltanor.topeatlib.async;

/**
 * Immutable snapshot of an async operation's state.
 *
 * @param <T> the result type
 */
public record AsyncResult<T>(
        T result,
        float progress,
        Status status,
        String message
) {
    /** Status codes for async operations. */
    public enum Status {
        PENDING,
        ACTIVE,
        DONE,
        FAILED,
        CANCELLED
    }

    /** Create an initial "pending" result. */
    public static <T> AsyncResult<T> pending() {
        // Progress runs from 0 when pending to 1 when done. A failed result resets it to 0 and
        // carries no result.
        return new AsyncResult<>(null, 0f, Status.PENDING, "");
    }

    /** Create an active/progress result (null partial). */
    public static <T> AsyncResult<T> active(float progress, String message) {
        return new AsyncResult<>(null, progress, Status.ACTIVE, message);
    }

    /** Create a completed result. */
    public static <T> AsyncResult<T> done(T result) {
        // Done and pending results use an empty message, never null.
        return new AsyncResult<>(result, 1f, Status.DONE, "");
    }

    /** Create a failed result. */
    public static <T> AsyncResult<T> failed(String message) {
        return new AsyncResult<>(null, 0f, Status.FAILED, message);
    }
}
