// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributeReader (host API), written from the mod's callers.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

/** Reads environment attributes at positions; a level's values come from its dimension. */
public interface EnvironmentAttributeReader {
    <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos);
}
