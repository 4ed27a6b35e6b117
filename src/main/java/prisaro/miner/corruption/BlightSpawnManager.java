/*
 * Spawns biome monsters on corrupted columns once every INTERVAL_TICKS server level ticks, on top
 * of normal spawning. Each pass collects the loaded chunks that BlightData lists and that lie
 * within ACTIVE_PLAYER_RADIUS of a non-spectator player. It shuffles them and spends a shared
 * budget of MAX_ATTEMPTS_PER_PASS attempts, where each chunk's share grows with the square of the
 * corruption density around it. Each attempt picks one stored column and checks ground, terrain
 * tag, fluid, player distance, monster cap and spawn rules before it adds a mob. Columns whose
 * ground is gone or no longer carries the corrupted tag are removed from BlightData along the way.
 */
package prisaro.miner.corruption;

import prisaro.registry.DfmTags;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.gamerules.GameRules;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/** Slowly spawns monsters on corrupted terrain. */
public final class BlightSpawnManager {
    public static final int INTERVAL_TICKS = 40;
    public static final int MAX_ATTEMPTS_PER_PASS = 64;
    /** Attempts per chunk and pass at full local density. */
    public static final double ATTEMPTS_AT_FULL_DENSITY = 4.0;

    private static final double ACTIVE_PLAYER_RADIUS = 128.0;
    private static final double MIN_PLAYER_DISTANCE = 24.0;
    private static final int COLUMNS_PER_CHUNK = 16 * 16;
    /**
     * The level-wide monster cap is the per-chunk cap times the spawnable chunk count, divided by
     * this 17 by 17 chunk area.
     */
    private static final int MOB_CAP_AREA = 17 * 17;

    private BlightSpawnManager() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only server levels run a pass, and only on ticks where game time is a multiple of 40.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % INTERVAL_TICKS != 0) {
            return;
        }
        if (level.getDifficulty() == Difficulty.PEACEFUL || !level.getGameRules().get(GameRules.SPAWN_MOBS)) {
            return;
        }
        BlightData data = BlightData.get(level);
        // Spectators neither activate chunks nor count when spacing is checked later.
        List<ServerPlayer> players = level.players().stream().filter(player -> !player.isSpectator()).toList();
        if (players.isEmpty()) {
            return;
        }
        List<Long> candidates = new ArrayList<>();
        for (long chunk : data.chunks()) {
            int cx = ChunkPos.getX(chunk);
            int cz = ChunkPos.getZ(chunk);
            if (!level.hasChunk(cx, cz)) {
                continue;
            }
            double x = (cx << 4) + 8.0;
            double z = (cz << 4) + 8.0;
            // Distance is measured to the chunk centre at the player's own height, so only
            // horizontal distance decides whether a chunk is active.
            if (players.stream().anyMatch(player -> player.distanceToSqr(x, player.getY(), z) <= ACTIVE_PLAYER_RADIUS * ACTIVE_PLAYER_RADIUS)) {
                candidates.add(chunk);
            }
        }
        // Shuffling with a seed from the level's random source varies which chunks get the budget
        // first, so a pass with more candidates than the budget can cover does not always favour
        // the same chunks.
        Collections.shuffle(candidates, new Random(level.getRandom().nextLong()));
        int budget = MAX_ATTEMPTS_PER_PASS;
        for (long chunk : candidates) {
            if (budget <= 0) {
                break;
            }
            double density = density(level, data, ChunkPos.getX(chunk), ChunkPos.getZ(chunk));
            // The whole part of the expected count is always tried, and the fraction becomes one
            // extra attempt with that probability. At density 0.6, expected is 4 * 0.36 = 1.44,
            // giving 1 attempt, or 2 with a 44% chance. Full density gives exactly 4.
            double expected = ATTEMPTS_AT_FULL_DENSITY * density * density;
            int attempts = (int) Math.floor(expected);
            if (level.getRandom().nextDouble() < expected - attempts) {
                attempts++;
            }
            for (int i = 0; i < attempts && budget > 0; i++) {
                // Each attempt costs budget whether or not it spawns, so at most 64 tries happen
                // per pass across all chunks.
                budget--;
                trySpawn(level, data, chunk);
            }
        }
    }

    /** Fraction of corrupted columns among loaded chunks around (cx, cz). */
    static double density(ServerLevel level, BlightData data, int cx, int cz) {
        // Looks at the 3 by 3 chunk square centred on (cx, cz) and counts only loaded chunks in
        // both the corrupted total and the area. With all 9 chunks loaded and 1152 corrupted
        // columns, the result is 1152 / (9 * 256) = 0.5. If none are loaded, it returns 0, and
        // values above 1 are capped at 1.0.
        int corrupted = 0;
        int loaded = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (level.hasChunk(cx + dx, cz + dz)) {
                    loaded++;
                    corrupted += data.count(ChunkPos.pack(cx + dx, cz + dz));
                }
            }
        }
        return loaded == 0 ? 0.0 : Math.min(1.0, corrupted / (double) (loaded * COLUMNS_PER_CHUNK));
    }

    public static double threatAround(ServerLevel level, BlockPos pos) {
        double d = density(level, BlightData.get(level), pos.getX() >> 4, pos.getZ() >> 4);
        // Squared the same way as the expected attempts, so a threat of 1.0 matches four attempts
        // per chunk per pass.
        return d * d;
    }

    private static void trySpawn(ServerLevel level, BlightData data, long chunk) {
        LongArrayList columns = data.columns(chunk);
        if (columns.isEmpty()) {
            return;
        }
        RandomSource random = level.getRandom();
        long packed = columns.getLong(random.nextInt(columns.size()));
        int x = BlightData.unpackX(packed);
        int z = BlightData.unpackZ(packed);
        // When CorruptionService.ground returns null, the column is dropped for good instead of
        // being retried.
        BlockPos ground = CorruptionService.ground(level, x, z);
        if (ground == null) {
            data.remove(x, z); // no ground found in this column; forget it
            return;
        }
        int y = ground.getY() + 1;
        BlockPos pos = new BlockPos(x, y, z);
        // The spawn spot is the block above the ground. If that ground block no longer carries the
        // corrupted terrain tag, the column is forgotten, so stale entries are pruned lazily as
        // they are sampled.
        if (!level.getBlockState(pos.below()).is(DfmTags.Blocks.CORRUPTED_TERRAIN)) {
            data.remove(x, z);
            return;
        }
        // Fluid at the spawn spot only skips this attempt; the column stays stored.
        if (!level.getFluidState(pos).isEmpty()) {
            return;
        }
        // Unlike the chunk filter, this uses full 3D distance to the block centre, and the nearest
        // player must be between 24 and 128 blocks away. With no players left, the distance is
        // treated as MAX_VALUE, which fails the range check.
        double nearest = level.players().stream()
                .filter(player -> !player.isSpectator())
                .mapToDouble(player -> player.distanceToSqr(x + 0.5, y, z + 0.5))
                .min()
                .orElse(Double.MAX_VALUE);
        if (nearest < MIN_PLAYER_DISTANCE * MIN_PLAYER_DISTANCE || nearest > ACTIVE_PLAYER_RADIUS * ACTIVE_PLAYER_RADIUS) {
            return;
        }
        NaturalSpawner.SpawnState spawnState = level.getChunkSource().getLastSpawnState();
        // Before any natural spawn pass has produced a spawn state, the cap check is skipped.
        if (spawnState != null) {
            // With 289 spawnable chunks, the cap equals exactly one chunk's monster limit; fewer
            // chunks shrink it proportionally.
            int cap = MobCategory.MONSTER.getMaxInstancesPerChunk() * spawnState.getSpawnableChunkCount() / MOB_CAP_AREA;
            if (spawnState.getMobCategoryCounts().getInt(MobCategory.MONSTER) >= cap) {
                return; // respect the level-wide monster cap
            }
        }
        WeightedList<MobSpawnSettings.SpawnerData> entries =
                level.getChunkSource().getGenerator().getMobsAt(level, level.structureManager(), MobCategory.MONSTER, pos);
        // An empty monster list for the position ends the attempt, as does a type tagged on the
        // blight spawn blacklist.
        MobSpawnSettings.SpawnerData entry = entries.getRandom(random).orElse(null);
        if (entry == null || entry.type().builtInRegistryHolder().is(DfmTags.Entities.BLIGHT_SPAWN_BLACKLIST)) {
            return;
        }
        EntityType<?> type = entry.type();
        if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                || !level.noCollision(type.getSpawnAABB(x + 0.5, y, z + 0.5))) {
            return;
        }
        if (!rulesAllow(level, type, pos, random)) {
            return;
        }
        Entity entity = type.create(level, EntitySpawnReason.NATURAL);
        // Types that do not create a Mob have nothing to place, so any created entity is discarded
        // before the attempt ends.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) {
                entity.discard();
            }
            return;
        }
        // The mob gets a random yaw and stands at the centre of the column on top of the ground
        // block.
        mob.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
        if (!mob.checkSpawnObstruction(level)) {
            mob.discard();
            return;
        }
        // NeoForge's finalize hook runs with the local difficulty and no group data before the mob
        // and its passengers are added.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
        level.addFreshEntityWithPassengers(mob);
    }

    /**
     * Spawn rules with one extension: eligible monsters may also spawn regardless of light level.
     */
    static boolean rulesAllow(ServerLevel level, EntityType<?> type, BlockPos pos, RandomSource random) {
        // The type's normal rules are tried first, and the light bypass is only a fallback.
        if (SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)) {
            return true;
        }
        if (!type.builtInRegistryHolder().is(DfmTags.Entities.BLIGHT_LIGHT_BYPASS_ELIGIBLE)
                || type.getCategory() != MobCategory.MONSTER) {
            return false;
        }
        // Entities whose category is MONSTER are not always Monster instances, so a throwaway
        // instance confirms the class before the Monster-only any-light rule runs. The probe is
        // discarded right away.
        Entity probe = type.create(level, EntitySpawnReason.NATURAL);
        boolean monster = probe instanceof Monster;
        if (probe != null) {
            probe.discard();
        }
        return monster && Monster.checkAnyLightMonsterSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random);
    }
}
