// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.ScatteredOreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.resources.Identifier;

/** An ore vein of scattered single blocks ({@code minecraft:scattered_ore}). */
public final class ScatteredOreFeature extends AbstractOreFeature {
    static final Codec<ScatteredOreFeature> CODEC = oreCodec(ScatteredOreFeature::new);

    public ScatteredOreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        super(targetStates, size, discardChanceOnAirExposure);
    }

    @Override
    protected Identifier type() {
        return Identifier.withDefaultNamespace("scattered_ore");
    }
}
