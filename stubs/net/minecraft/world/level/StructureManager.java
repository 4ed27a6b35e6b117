// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (host API), written from the mod's callers.
package net.minecraft.world.level;

/** The structures of a level (none are generated here). */
public class StructureManager {
}
