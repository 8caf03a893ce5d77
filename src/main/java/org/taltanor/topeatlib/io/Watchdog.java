/*
 * Watches one or more directories for created, modified and deleted entries and passes each
 * changed path to a callback on one daemon thread. The constructor registers every directory with
 * a single WatchService and records which directory each key belongs to, and only then starts the
 * polling loop. If any registration fails, the service is closed and the exception rethrown. The
 * loop blocks for the next signalled key, resolves each event's name against that key's directory,
 * and re-arms the key. Close stops the loop by clearing the flag, interrupting the thread and
 * closing the service.
 */
package org.taltanor.topeatlib.io;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Watches directories and reports created, modified and deleted files.
 */
public class Watchdog implements AutoCloseable {

    private final WatchService watcher;
    /**
     * Needed because event contexts are only names relative to the watched directory, so the key's
     * directory turns them into full paths.
     */
    private final Map<WatchKey, Path> keys = new ConcurrentHashMap<>();
    private final ExecutorService executor;
    private final Consumer<Path> onChange;
    private volatile boolean running = true;

    public Watchdog(Path dir, Consumer<Path> onChange) throws IOException {
        this(List.of(dir), onChange);
    }

    public Watchdog(List<Path> dirs, Consumer<Path> onChange) throws IOException {
        this.watcher = FileSystems.getDefault().newWatchService();
        this.onChange = onChange;

        try {
            for (Path dir : dirs) {
                register(dir);
            }
        } catch (IOException e) {
            // The watch service is not reachable by the caller once the constructor throws.
            watcher.close();
            throw e;
        }

        // A daemon thread keeps a watchdog that is never closed from holding the JVM open.
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "topeatlib-watchdog");
            t.setDaemon(true);
            return t;
        });
        executor.submit(this::poll);
    }

    private void register(Path dir) throws IOException {
        WatchKey key = dir.register(
            watcher,
            StandardWatchEventKinds.ENTRY_CREATE,
            StandardWatchEventKinds.ENTRY_MODIFY,
            StandardWatchEventKinds.ENTRY_DELETE
        );
        keys.put(key, dir);
    }

    private void poll() {
        while (running) {
            try {
                WatchKey key = watcher.take();
                Path dir = keys.get(key);
                // Keys not recorded in the map are skipped.
                if (dir == null) continue;

                for (WatchEvent<?> event : key.pollEvents()) {
                    Object context = event.context();
                    // Events without a Path context, such as OVERFLOW, are skipped.
                    if (context instanceof Path changed) {
                        try {
                            onChange.accept(dir.resolve(changed));
                        } catch (RuntimeException e) {
                            // A failing callback must not end watching; report it as an uncaught
                            // exception would be and go on with the next event.
                            Thread t = Thread.currentThread();
                            t.getUncaughtExceptionHandler().uncaughtException(t, e);
                        }
                    }
                }
                // Reset re-arms the key; without it the directory delivers no further events.
                key.reset();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    @Override
    public void close() {
        running = false;
        // Interrupts the blocked take() so the loop leaves through its InterruptedException
        // branch.
        executor.shutdownNow();
        try {
            watcher.close();
        } catch (IOException ignored) {}
    }
}
