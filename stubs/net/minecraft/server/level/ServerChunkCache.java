// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (host API), written from the mod's callers.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;

/**
 * A server level's chunk source: its generator, and the spawn state a natural-spawn pass counts
 * (the chunks within {@value #SPAWN_RADIUS} chunks of a non-spectator player, and the mobs in them by category).
 */
public final class ServerChunkCache extends ChunkSource {
    private static final int SPAWN_RADIUS = 8;
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** The spawn state as a pass would count it now; null while no player can spawn mobs in this level. */
    public NaturalSpawner.SpawnState getLastSpawnState() {
        Set<Long> chunks = new HashSet<>();
        Set<Mob> mobs = new HashSet<>();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            int cx = player.blockPosition().getX() >> 4;
            int cz = player.blockPosition().getZ() >> 4;
            for (int dx = -SPAWN_RADIUS; dx <= SPAWN_RADIUS; dx++) {
                for (int dz = -SPAWN_RADIUS; dz <= SPAWN_RADIUS; dz++) chunks.add(ChunkPos.pack(cx + dx, cz + dz));
            }
            mobs.addAll(level.getEntitiesOfClass(Mob.class, new AABB((cx - SPAWN_RADIUS) << 4, level.getMinY(),
                    (cz - SPAWN_RADIUS) << 4, (cx + SPAWN_RADIUS + 1) << 4, level.getMaxY() + 1, (cz + SPAWN_RADIUS + 1) << 4)));
        }
        if (chunks.isEmpty()) return null;
        Object2IntMap<MobCategory> counts = new Object2IntOpenHashMap<>();
        mobs.forEach(mob -> counts.mergeInt(mob.getType().getCategory(), 1, Integer::sum));
        return new NaturalSpawner.SpawnState(chunks.size(), counts);
    }
}
