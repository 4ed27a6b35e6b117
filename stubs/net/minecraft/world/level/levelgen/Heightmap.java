// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {
    }

    /** WORLD_SURFACE: one above the highest non-air block of a column. */
    public enum Types {
        WORLD_SURFACE
    }
}
