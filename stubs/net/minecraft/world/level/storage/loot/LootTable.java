// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (host API), written from the mod's callers.
package net.minecraft.world.level.storage.loot;

/** A loot table; EMPTY stands for a key with no table. */
public final class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
