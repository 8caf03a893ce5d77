/*
 * Looks up the content identifiers a mod adds, grouped by kind, and the mod's dependencies.
 * getAllContentIds takes a ContentType so a caller can choose the kind at run time.
 */
package org.taltanor.topeatlib.modpatcher;

import java.util.List;
import java.util.Set;

/**
 * Provides mod content identifiers.
 */
public interface ContentRegistry {

    Set<String> getBlockIds(String modId);

    Set<String> getItemIds(String modId);

    Set<String> getEntityIds(String modId);

    Set<String> getBlockEntityIds(String modId);

    Set<String> getEnchantmentIds(String modId);

    Set<String> getFluidIds(String modId);

    Set<String> getBiomeIds(String modId);

    Set<String> getDimensionIds(String modId);

    Set<String> getAllContentIds(String modId, ContentType type);

    List<String> getModDependencies(String modId);
}
