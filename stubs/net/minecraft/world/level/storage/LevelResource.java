// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource (host API), written from the mod's callers.
package net.minecraft.world.level.storage;

/** A path inside a world's folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
