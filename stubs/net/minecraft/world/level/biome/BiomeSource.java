// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource (host API), written from the mod's callers.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** The biomes of a level, laid out as a checkerboard of 64-block squares in list order. */
public final class BiomeSource {
    private final List<Holder<Biome>> biomes;

    public BiomeSource(List<Holder<Biome>> biomes) {
        if (biomes.isEmpty()) {
            throw new IllegalArgumentException("a biome source needs at least one biome");
        }
        this.biomes = List.copyOf(biomes);
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return new LinkedHashSet<>(biomes);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        int cell = (pos.getX() >> 6) + (pos.getZ() >> 6);
        return biomes.get(Math.floorMod(cell, biomes.size()));
    }
}
