// Stand-in for Minecraft's net.minecraft.util.random.Weighted (host API), written from the mod's callers.
package net.minecraft.util.random;

/** A value with a positive weight. */
public record Weighted<T>(T value, int weight) {
}
