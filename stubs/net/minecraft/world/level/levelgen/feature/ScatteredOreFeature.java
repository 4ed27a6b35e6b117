// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ScatteredOreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

/** An ore vein of scattered single blocks ({@code minecraft:scattered_ore}). */
public final class ScatteredOreFeature extends AbstractOreFeature {
    static final Codec<ScatteredOreFeature> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockReplacement.CODEC.listOf().fieldOf("targets").forGetter(ScatteredOreFeature::targetStates),
            Codec.intRange(0, 64).fieldOf("size").forGetter(ScatteredOreFeature::size),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("discard_chance_on_air_exposure", 0.0F)
                    .forGetter(ScatteredOreFeature::discardChanceOnAirExposure)
    ).apply(i, ScatteredOreFeature::new));

    public ScatteredOreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        super(targetStates, size, discardChanceOnAirExposure);
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("scattered_ore");
    }
}
