// Stand-in for Minecraft's net.minecraft.world.level.biome.MobSpawnSettings (host API), written from the mod's callers.
package net.minecraft.world.level.biome;

import java.util.Map;

import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** A biome's natural spawns by category. */
public final class MobSpawnSettings {
    private final Map<MobCategory, WeightedList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedList<SpawnerData>> spawners) {
        this.spawners = Map.copyOf(spawners);
    }

    public WeightedList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, WeightedList.of());
    }

    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
    }
}
