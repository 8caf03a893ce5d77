/*
 * Checks Watchdog on a temporary folder. It must report created and deleted files through its
 * callback while open, stop reporting after close, and keep reporting other files after the
 * callback throws for one. The callback can run on another thread, so changes are collected in a
 * blocking queue and awaited with a deadline.
 */
package org.taltanor.topeatlib.io;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatchdogTest {

    @Test
    void reportsCreatedAndDeletedFilesUntilClosed(@TempDir Path dir) throws Exception {
        BlockingQueue<Path> changes = new LinkedBlockingQueue<>();
        // Made before watching starts, so its deletion is the only event it can cause.
        Path old = Files.writeString(dir.resolve("old.toml"), "a=0");
        // try-with-resources closes the watchdog at the block's end, which must stop further
        // callbacks.
        try (Watchdog watchdog = new Watchdog(dir, changes::add)) {
            Path created = Files.writeString(dir.resolve("new.toml"), "a=1");
            assertTrue(awaitPath(changes, created));
            Files.delete(old);
            assertTrue(awaitPath(changes, old));
        }
        changes.clear();
        Files.writeString(dir.resolve("late.toml"), "b=2");
        // A file written after close must not be reported within 500 ms.
        assertNull(changes.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void keepsWatchingAfterTheCallbackThrows(@TempDir Path dir) throws Exception {
        BlockingQueue<Path> changes = new LinkedBlockingQueue<>();
        Path bad = dir.resolve("bad.toml");
        try (Watchdog watchdog = new Watchdog(dir, changed -> {
            if (changed.equals(bad)) throw new IllegalStateException("bad file");
            changes.add(changed);
        })) {
            // The bad file is written first, so the callback throws before the good file's change
            // arrives.
            Files.writeString(bad, "a=1");
            Path good = Files.writeString(dir.resolve("good.toml"), "b=2");
            assertTrue(awaitPath(changes, good));
        }
    }

    private static boolean awaitPath(BlockingQueue<Path> changes, Path expected)
            throws InterruptedException {
        // Skips any other path the watchdog reports and polls in 100 ms slices until the expected
        // path appears or 10 s pass.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < deadline) {
            Path changed = changes.poll(100, TimeUnit.MILLISECONDS);
            if (expected.equals(changed)) return true;
        }
        return false;
    }
}
