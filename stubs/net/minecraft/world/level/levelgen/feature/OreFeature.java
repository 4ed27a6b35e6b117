// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.OreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A blob-shaped ore vein ({@code minecraft:ore}). */
public final class OreFeature extends AbstractOreFeature {
    static final Codec<OreFeature> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockReplacement.CODEC.listOf().fieldOf("targets").forGetter(OreFeature::targetStates),
            Codec.intRange(0, 64).fieldOf("size").forGetter(OreFeature::size),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("discard_chance_on_air_exposure", 0.0F)
                    .forGetter(OreFeature::discardChanceOnAirExposure)
    ).apply(i, OreFeature::new));

    public OreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        super(targetStates, size, discardChanceOnAirExposure);
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("ore");
    }
}
