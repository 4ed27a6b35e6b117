// Stand-in for Minecraft's net.minecraft.gametest.framework.TestData (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

/** How a test runs: its environment, dimension, structure (area) and limits. */
public record TestData<E>(E environment, ResourceKey<Level> dimension, Identifier structure, int maxTicks,
                          int setupTicks, boolean required, Rotation rotation, boolean manualOnly, int maxAttempts,
                          int requiredSuccesses, boolean skyAccess, int padding) {
}
