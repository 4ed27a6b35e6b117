// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason (host API), written from the mod's callers.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL
}
