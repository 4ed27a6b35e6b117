// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeGenerationSettings (host API), written from the mod's callers.
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's placed features, one list per GenerationStep.Decoration (by ordinal). */
public record BiomeGenerationSettings(List<HolderSet<PlacedFeature>> features) {
}
