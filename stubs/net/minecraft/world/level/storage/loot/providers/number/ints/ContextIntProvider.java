// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider (host API), written from the mod's callers.
package net.minecraft.world.level.storage.loot.providers.number.ints;

/** An int amount (ticks of fuel, percent compost chance). */
public record ContextIntProvider(int value) {
}
