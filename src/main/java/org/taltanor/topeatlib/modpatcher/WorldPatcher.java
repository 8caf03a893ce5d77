/*
 * Patches a world after mods are removed, returning a future result, with the tracker, registry,
 * stub provider and progress callback supplied by the caller.
 */
package org.taltanor.topeatlib.modpatcher;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Core interface for world patching after mod removal.
 */
public interface WorldPatcher {

    CompletableFuture<PatcherResult> patchWorld(
        Object world,
        String dimensionPath,
        Set<String> removedModIds,
        ModTracker modTracker,
        ContentRegistry contentRegistry,
        StubProvider stubProvider,
        PatcherProgress progress
    );

    void cancel();

    boolean isRunning();
}
