package org.taltanor.topeatlib.modpatcher;

import java.util.List;

/**
 * Result summary of world patching operation.
 */
public record PatcherResult(
    boolean success,
    List<String> removedMods,
    List<String> stubGeneratedMods,
    int chunksCleaned,
    int blocksRemoved,
    int itemsRemoved,
    int entitiesRemoved,
    int otherRemoved,
    List<String> errors,
    long durationMs
) {}
