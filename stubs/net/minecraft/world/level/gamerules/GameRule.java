// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule (host API), written from the mod's callers.
package net.minecraft.world.level.gamerules;

/** A named game rule with its default value. */
public record GameRule<T>(String id, T defaultValue) {
}
