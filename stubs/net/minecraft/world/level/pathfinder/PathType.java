// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType (host API), written from the mod's callers.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WATER,
    WATER_BORDER
}
