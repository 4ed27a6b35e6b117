// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance (host API), written from the mod's callers.
package net.minecraft.world;

/** The difficulty in effect at a place. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty base) {
    }
}
