// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.OreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A blob-shaped ore vein ({@code minecraft:ore}). */
public final class OreFeature extends AbstractOreFeature {
    static final Codec<OreFeature> CODEC = oreCodec(OreFeature::new);

    public OreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        super(targetStates, size, discardChanceOnAirExposure);
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("ore");
    }
}
