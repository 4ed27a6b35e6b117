// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData (host API), written from the mod's callers.
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawn group. */
public interface SpawnGroupData {
}
