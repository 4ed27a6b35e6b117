package prisaro.miner.corruption;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.registry.DfmTags;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Central authority over whether the Mining Head may corrupt terrain in a given place.
 *
 * <p>Claim systems are integrated through registered {@link ClaimAdapter}s. When an installed claim
 * system cannot be queried, a config switch decides whether corruption is denied or the system is
 * ignored.
 */
public final class ProtectionService {

    /**
     * Only UNCLAIMED and AUTHORIZED allow corruption. INDETERMINATE always counts as a denial.
     */
    public enum Status {
        /** The place is not claimed. */
        UNCLAIMED,
        /** The miner's owner may work there. */
        AUTHORIZED,
        /** The place is claimed and the owner may not use it. */
        UNAUTHORIZED,
        /** An adapter returned null, failed, or could not be queried. */
        INDETERMINATE;

        public boolean allows() {
            return this == UNCLAIMED || this == AUTHORIZED;
        }
    }

    /** One claim system. */
    public interface ClaimAdapter {
        String name();

        /** Whether the underlying system is loaded and actually queryable right now. */
        boolean available(ServerLevel level);

        Status check(ServerLevel level, BlockPos pos, UUID player);

        /** The system's owner identity at a position, used to protect only the actual border crossing. */
        Optional<String> claimant(ServerLevel level, BlockPos pos);

        /**
         * Whether the system decides per chunk, so callers may deduplicate checks by chunk.
         * Defaults to false, checking every position.
         */
        default boolean chunkBased() {
            return false;
        }
    }

    // copy-on-write: adapters register rarely, iteration happens on every guarded placement
    private static final List<ClaimAdapter> ADAPTERS = new CopyOnWriteArrayList<>();
    /**
     * Holds one key per adapter name, plus ":water" for spread failures. It is never cleared, so
     * each warning is logged once per server run.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private ProtectionService() {
    }

    /**
     * Adapters are not deduplicated. Registering the same adapter twice makes it be queried twice.
     */
    public static void register(ClaimAdapter adapter) {
        ADAPTERS.add(adapter);
        PrisaRo.LOGGER.info("Claim protection adapter registered: {}", adapter.name());
    }

    public static void unregister(ClaimAdapter adapter) {
        ADAPTERS.remove(adapter);
    }

    public static boolean adaptersPresent() {
        return !ADAPTERS.isEmpty();
    }

    /** Dimension-level guard: master switch, configured dimension list, and the corruption_blocked tag. */
    public static boolean corruptionAllowed(Level level) {
        return DfmConfig.corruptionEnabled()
                && !DfmConfig.corruptionBlockedDimensions().contains(level.dimension().identifier())
                && !level.dimensionTypeRegistration().is(DfmTags.DimensionTypes.CORRUPTION_BLOCKED);
    }

    /**
     * Area guard shared by every adapter: the vanilla spawn protection square in the overworld
     * (the dedicated server's radius, 16 otherwise; radius 0 = off) and the config region list.
     */
    public static boolean inProtectedRegion(ServerLevel level, BlockPos pos) {
        if (DfmConfig.corruptionRespectsSpawnProtection() && level.dimension() == Level.OVERWORLD) {
            // The dedicated server's radius is used; any other server uses 16.
            int radius = level.getServer() instanceof DedicatedServer server ? server.spawnProtectionRadius() : 16;
            BlockPos spawn = level.getRespawnData().pos();
            // The protected area is a square by Chebyshev distance, and height is ignored.
            // Example: with spawn at 0,0 and radius 16, x=16, z=-16 is protected but x=17 is not.
            if (radius > 0
                    && Math.max(Math.abs(pos.getX() - spawn.getX()),
                    Math.abs(pos.getZ() - spawn.getZ())) <= radius) {
                return true;
            }
        }
        for (DfmConfig.Region region : DfmConfig.corruptionProtectedRegions()) {
            if (region.contains(level.dimension().identifier(), pos.getX(), pos.getZ())) {
                return true;
            }
        }
        return false;
    }

    // ==================== decisions ====================

    public static Status status(ServerLevel level, BlockPos pos, UUID player) {
        // Dimension and region guards give UNAUTHORIZED, not INDETERMINATE, and no adapter is
        // queried.
        if (!corruptionAllowed(level) || inProtectedRegion(level, pos)) {
            return Status.UNAUTHORIZED;
        }
        // The result stays UNCLAIMED unless some adapter authorizes. The first veto returns at
        // once, and later adapters are not asked.
        Status result = Status.UNCLAIMED;
        for (ClaimAdapter adapter : ADAPTERS) {
            Status status;
            try {
                if (!adapter.available(level)) {
                    if (DfmConfig.claimFailureDenies()) {
                        warnOnce(adapter.name(),
                                "Claim system {} is installed but cannot be queried; corruption denied everywhere"
                                        + " (corruption.claimFailurePolicy = deny)");
                        return Status.INDETERMINATE;
                    }
                    warnOnce(adapter.name(),
                            "Claim system {} is installed but cannot be queried; it is ignored"
                                    + " (corruption.claimFailurePolicy = ignore)");
                    continue;
                }
                status = adapter.check(level, pos, player);
            } catch (RuntimeException | LinkageError e) {
                PrisaRo.LOGGER.warn("Claim adapter {} failed at {}; corruption denied",
                        adapter.name(), pos, e);
                return Status.INDETERMINATE;
            }
            if (status == null || status == Status.INDETERMINATE || status == Status.UNAUTHORIZED) {
                return status == null ? Status.INDETERMINATE : status; // a veto or unknown answer fails the place
            }
            if (status == Status.AUTHORIZED) {
                result = Status.AUTHORIZED;
            }
        }
        return result;
    }

    /**
     * True when corruption of every listed position is allowed by every queryable adapter. One
     * denying or unknown answer vetoes the batch, and chunk-based adapters are checked once per
     * run of positions in the same chunk.
     */
    public static boolean allowsAll(ServerLevel level, Collection<BlockPos> positions, UUID player) {
        // An empty batch passes before any guard, even when corruption is disabled.
        if (positions.isEmpty()) {
            return true;
        }
        if (!corruptionAllowed(level)) {
            return false;
        }
        // All region checks run before any adapter is queried.
        for (BlockPos pos : positions) {
            if (inProtectedRegion(level, pos)) {
                return false;
            }
        }
        for (ClaimAdapter adapter : ADAPTERS) {
            try {
                if (!adapter.available(level)) {
                    if (DfmConfig.claimFailureDenies()) {
                        warnOnce(adapter.name(),
                                "Claim system {} is installed but cannot be queried; corruption denied everywhere"
                                        + " (corruption.claimFailurePolicy = deny)");
                        return false;
                    }
                    warnOnce(adapter.name(),
                            "Claim system {} is installed but cannot be queried; it is ignored"
                                    + " (corruption.claimFailurePolicy = ignore)");
                    continue;
                }
                long lastChunk = Long.MIN_VALUE; // no chunk checked yet
                for (BlockPos pos : positions) {
                    // Duplicate checks are skipped only for consecutive positions. A chunk that
                    // appears again after another chunk is checked again.
                    if (adapter.chunkBased()) {
                        long chunk = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
                        if (chunk == lastChunk) {
                            continue;
                        }
                        lastChunk = chunk;
                    }
                    Status status = adapter.check(level, pos, player);
                    if (status == null || status == Status.INDETERMINATE || status == Status.UNAUTHORIZED) {
                        return false;
                    }
                }
            } catch (RuntimeException | LinkageError e) {
                PrisaRo.LOGGER.warn("Claim adapter {} failed; corruption denied", adapter.name(), e);
                return false;
            }
        }
        return true;
    }

    public static boolean waterMayCross(ServerLevel level, BlockPos from, BlockPos to) {
        // && binds tighter than ||. Water is stopped when corruption is disallowed, or when it
        // enters a protected region from outside. Spreading inside a region is allowed.
        if (!corruptionAllowed(level) || inProtectedRegion(level, to) && !inProtectedRegion(level, from)) {
            return false;
        }
        for (ClaimAdapter adapter : ADAPTERS) {
            try {
                if (!adapter.available(level)) {
                    if (DfmConfig.claimFailureDenies()) {
                        return false;
                    }
                    continue;
                }
                Optional<String> target = adapter.claimant(level, to);
                // A null Optional counts as a failed query.
                if (target == null) {
                    return false;
                }
                // Spreading into an unclaimed place always passes. A claimed target passes only
                // when the source has the same claimant, so an unclaimed source counts as a border
                // crossing.
                if (target.isPresent() && !target.equals(adapter.claimant(level, from))) {
                    return false;
                }
            } catch (RuntimeException | LinkageError e) {
                // The key, including ":water", fills the {} placeholder as the logged name. The
                // exception itself is not logged.
                warnOnce(adapter.name() + ":water", "Claim adapter {} failed while checking Corrupted Water; it does not spread");
                return false;
            }
        }
        return true;
    }

    private static void warnOnce(String key, String message) {
        // The message's one {} placeholder is filled with the key.
        if (WARNED.add(key)) {
            PrisaRo.LOGGER.warn(message, key);
        }
    }
}
