/*
 * Registers the topeatlib mod with Forge; the class holds no code.
 */
package org.taltanor.topeatlib;

import net.minecraftforge.fml.common.Mod;

@Mod("topeatlib")
public class TopEatLibMod {
}
