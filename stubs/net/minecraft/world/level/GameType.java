// Stand-in for Minecraft's net.minecraft.world.level.GameType (host API), written from the mod's callers.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
