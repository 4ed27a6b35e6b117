// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (host API), written from the mod's callers.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** A level's generator: its biome source (the data the miner reads); it generates no terrain here. */
public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    /** The spawns of the biome at {@code pos} for the category. */
    public WeightedList<MobSpawnSettings.SpawnerData> getMobsAt(ServerLevel level, StructureManager structures,
                                                                MobCategory category, BlockPos pos) {
        return biomeSource.getBiome(pos).value().getMobSettings().getMobs(category);
    }
}
