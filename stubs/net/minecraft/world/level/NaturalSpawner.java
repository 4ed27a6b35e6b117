// Stand-in for Minecraft's net.minecraft.world.level.NaturalSpawner (host API), written from the mod's callers.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.world.entity.MobCategory;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** What the last natural-spawn pass counted: the chunks it could spawn in and the mobs per category. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Object2IntMap<MobCategory> mobCategoryCounts;

        public SpawnState(int spawnableChunkCount, Object2IntMap<MobCategory> mobCategoryCounts) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.mobCategoryCounts = Object2IntMaps.unmodifiable(new Object2IntOpenHashMap<>(mobCategoryCounts));
        }

        public int getSpawnableChunkCount() {
            return spawnableChunkCount;
        }

        public Object2IntMap<MobCategory> getMobCategoryCounts() {
            return mobCategoryCounts;
        }
    }
}
