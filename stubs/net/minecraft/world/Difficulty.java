// Stand-in for Minecraft's net.minecraft.world.Difficulty (host API), written from the mod's callers.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
