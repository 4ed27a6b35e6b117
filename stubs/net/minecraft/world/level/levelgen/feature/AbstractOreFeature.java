// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.AbstractOreFeature (host API), written from the mod's callers.
package net.minecraft.world.level.levelgen.feature;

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
}
