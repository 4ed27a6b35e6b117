// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (host API), written from the mod's callers.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.minecraft.world.level.Level;

/**
 * A dimension's type (registered under Registries.DIMENSION_TYPE, where its tags bind): the
 * lowest block y and the number of block layers of its levels, and the environment attributes
 * whose values differ from their defaults there.
 */
public record DimensionType(int minY, int height, Map<EnvironmentAttribute<?>, Object> attributes) {
    /** Every dimension keeps its files under {@code <world>/dimensions/<namespace>/<path>}. */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path root) {
        return root.resolve("dimensions").resolve(dimension.identifier().getNamespace())
                .resolve(dimension.identifier().getPath());
    }
}
