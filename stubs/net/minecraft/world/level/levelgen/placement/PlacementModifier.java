// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacementModifier (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;

/** One step of a placed feature's placement, as plain data encoded with a {@code type}. */
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Identifier.CODEC.dispatch("type", PlacementModifier::type, PlacementModifier::codecOf);

    protected abstract Identifier type();

    private static MapCodec<? extends PlacementModifier> codecOf(Identifier type) {
        return switch (type.toString()) {
            case "minecraft:count" -> CountPlacement.CODEC;
            case "minecraft:rarity_filter" -> RarityFilter.CODEC;
            default -> throw new IllegalArgumentException("Unknown placement modifier type " + type);
        };
    }
}
