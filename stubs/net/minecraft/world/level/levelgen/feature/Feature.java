// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.Feature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

/**
 * A configured world-generation feature (registered under Registries.FEATURE), as plain data:
 * encoded as {@code {"type": ..., "config": {...}}}. Nothing generates from it here. {@code F} is
 * the feature's own kind (e.g. AbstractOreFeature).
 */
public abstract class Feature<F extends Feature<F>> {
    public static final Codec<Feature<?>> DIRECT_CODEC = Identifier.CODEC.dispatch("type", Feature::type, Feature::codecOf);

    protected abstract Identifier type();

    private static MapCodec<? extends Feature<?>> codecOf(Identifier type) {
        return switch (type.toString()) {
            case "minecraft:ore" -> OreFeature.CODEC.fieldOf("config");
            case "minecraft:scattered_ore" -> ScatteredOreFeature.CODEC.fieldOf("config");
            default -> throw new IllegalArgumentException("Unknown feature type " + type);
        };
    }
}
