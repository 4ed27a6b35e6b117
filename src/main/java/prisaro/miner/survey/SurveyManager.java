package prisaro.miner.survey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Holds per-miner surveys and the pending step requests. Only miners that asked
 * since the last tick are stepped, under one fixed per-level budget split round-robin.
 */
public final class SurveyManager {
    /** Columns inspected per miner per tick at most. */
    public static final int PER_MINER_BUDGET = 256;
    /** Total columns inspected per level per tick across all pending miners. */
    public static final int PER_LEVEL_BUDGET = 2048;

    /**
     * Static server-side state keyed by dimension, emptied in onServerStopped so it does not carry
     * into the next server.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, MinerSurvey>> SURVEYS = new HashMap<>();
    private static final Map<ResourceKey<Level>, Set<BlockPos>> ACTIVE = new HashMap<>();
    private static final Map<ResourceKey<Level>, Integer> ROUND_ROBIN = new HashMap<>();

    private SurveyManager() {
    }

    /** Get or create the survey for {@code core}. */
    public static MinerSurvey survey(ServerLevel level, BlockPos core) {
        // Stored as immutable copies, so a mutable position passed in cannot change a key
        // afterwards.
        return SURVEYS.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                .computeIfAbsent(core.immutable(), MinerSurvey::new);
    }

    /** One-shot request: this miner's survey is stepped on the next level tick. */
    public static void request(ServerLevel level, BlockPos core) {
        ACTIVE.computeIfAbsent(level.dimension(), k -> new LinkedHashSet<>()).add(core.immutable());
    }

    /** Drop the survey of a removed machine. */
    public static void forget(ServerLevel level, BlockPos core) {
        Map<BlockPos, MinerSurvey> map = SURVEYS.get(level.dimension());
        if (map != null) {
            map.remove(core);
        }
        Set<BlockPos> active = ACTIVE.get(level.dimension());
        if (active != null) {
            active.remove(core);
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Set<BlockPos> active = ACTIVE.get(level.dimension());
        if (active == null || active.isEmpty()) {
            return;
        }
        // Copied before the clear, because requests made while stepping belong to the next tick.
        List<BlockPos> miners = new ArrayList<>(active);
        // Requests are one-shot: a miner that doesn't ask again is not stepped next tick.
        active.clear();

        // floorMod keeps the start in range as the miner count changes, and stays non-negative if
        // the counter wraps. The counter rises by one per tick, so the first miner served rotates.
        int start = Math.floorMod(ROUND_ROBIN.getOrDefault(level.dimension(), 0), miners.size());
        ROUND_ROBIN.put(level.dimension(), start + 1);

        int remaining = PER_LEVEL_BUDGET;
        // With 2048 / 256, at most eight miners get a full share per tick; the rest wait for the
        // rotation to reach them.
        for (int i = 0; i < miners.size() && remaining > 0; i++) {
            BlockPos core = miners.get((start + i) % miners.size());
            int budget = Math.min(PER_MINER_BUDGET, remaining);
            // Only columns actually inspected are charged, so budget a miner leaves unused goes to
            // the next one.
            remaining -= survey(level, core).step(level, budget);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        SURVEYS.clear();
        ACTIVE.clear();
        ROUND_ROBIN.clear();
    }
}
