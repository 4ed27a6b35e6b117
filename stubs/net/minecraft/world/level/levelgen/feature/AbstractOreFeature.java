// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.AbstractOreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/** An ore vein: the states it places with their host rules, and its size. */
public abstract class AbstractOreFeature extends Feature<AbstractOreFeature> {
    private final List<BlockReplacement> targetStates;
    private final int size;
    private final float discardChanceOnAirExposure;

    protected AbstractOreFeature(List<BlockReplacement> targetStates, int size, float discardChanceOnAirExposure) {
        this.targetStates = List.copyOf(targetStates);
        this.size = size;
        this.discardChanceOnAirExposure = discardChanceOnAirExposure;
    }

    public List<BlockReplacement> targetStates() {
        return targetStates;
    }

    public int size() {
        return size;
    }

    public float discardChanceOnAirExposure() {
        return discardChanceOnAirExposure;
    }

    /** The config every ore feature has: "targets", "size" and "discard_chance_on_air_exposure". */
    static <F extends AbstractOreFeature> Codec<F> oreCodec(Function3<List<BlockReplacement>, Integer, Float, F> factory) {
        return RecordCodecBuilder.create(i -> i.group(
                BlockReplacement.CODEC.listOf().fieldOf("targets").forGetter(AbstractOreFeature::targetStates),
                Codec.intRange(0, 64).fieldOf("size").forGetter(AbstractOreFeature::size),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("discard_chance_on_air_exposure", 0.0F)
                        .forGetter(AbstractOreFeature::discardChanceOnAirExposure)
        ).apply(i, factory));
    }
}
