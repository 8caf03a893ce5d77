/*
 * Kinds of mod content that getAllContentIds can select between.
 */
package org.taltanor.topeatlib.modpatcher;

public enum ContentType {
    BLOCK, ITEM, ENTITY, BLOCK_ENTITY, FLUID, ENCHANTMENT,
    POTION_EFFECT, CAPABILITY, BIOME, DIMENSION, RECIPE,
    ADVANCEMENT, LOOT_TABLE, COMMAND, PARTICLE, SOUND_EVENT,
    VILLAGER_TRADE, CONTAINER_MENU, PAINTING_VARIANT
}
