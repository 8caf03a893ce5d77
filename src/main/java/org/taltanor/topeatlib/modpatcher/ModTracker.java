package org.taltanor.topeatlib.modpatcher;

import java.util.Map;
import java.util.Set;

/**
 * Tracks installed mods and keeps snapshots of them.
 */
public interface ModTracker {

    Map<String, String> captureInstalledMods();

    /**
     * Takes a map in the same form as captureInstalledMods returns.
     */
    Set<String> diffRemovedMods(Map<String, String> previousMods);

    void saveModSnapshot(Map<String, String> mods, String worldPath);

    /**
     * Reads back a map stored by saveModSnapshot for the same world path.
     */
    Map<String, String> loadModSnapshot(String worldPath);
}
