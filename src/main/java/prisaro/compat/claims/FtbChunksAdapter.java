/*
 * Answers claim questions for a block position by calling FTB Chunks through reflection. api()
 * resolves the needed classes, methods and the ChunkDimPos constructor once into the Api record.
 * After a failure it returns null without retrying. Each query fetches the claim manager, builds a
 * ChunkDimPos from the level's dimension and the chunk containing the position, and looks up the
 * claimed chunk. check then tests team membership or bypass protection, while claimant returns the
 * owning team's id. available reports false instead of throwing, whereas check and claimant throw
 * IllegalStateException when the API or manager cannot be used.
 */
package prisaro.compat.claims;

import prisaro.PrisaRo;
import prisaro.miner.corruption.ProtectionService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * FTB Chunks' claim check through its API: is the position claimed, and is the player a member
 * of the claiming team (or has FTB's bypass protection). The reflection is resolved once.
 */
final class FtbChunksAdapter implements ProtectionService.ClaimAdapter {
    static final String MOD_ID = "ftbchunks";

    /**
     * All reflected members sit in one immutable record, so a single volatile write publishes them
     * together and a reader sees either the full set or none.
     */
    private record Api(Method apiAccessor, Method isManagerLoaded, Method getManager,
                       Method getChunk, Constructor<?> chunkDimPos, Method getTeamData,
                       Method isTeamMember, Method getBypassProtection,
                       Method getTeam, Method getTeamId) {
    }

    /**
     * Null until resolution succeeds; api() reads it once into a local so the null test and the
     * returned value agree.
     */
    private volatile Api api;
    /**
     * Set when resolution fails and never cleared, so after a recorded failure api() returns null
     * without repeating the lookup or the warning.
     */
    private volatile boolean failed;

    @Override
    public String name() {
        return "FTB Chunks";
    }

    private Api api() {
        Api a = this.api;
        if (a == null && !this.failed) {
            try {
                Class<?> ftbChunksApi = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
                Class<?> api = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API");
                Class<?> manager = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunkManager");
                Class<?> chunkDimPos = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
                Class<?> claimedChunk = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunk");
                Class<?> teamData = Class.forName("dev.ftb.mods.ftbchunks.api.ChunkTeamData");
                Class<?> team = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                a = new Api(
                        ftbChunksApi.getMethod("api"),
                        api.getMethod("isManagerLoaded"),
                        api.getMethod("getManager"),
                        manager.getMethod("getChunk", chunkDimPos),
                        chunkDimPos.getConstructor(ResourceKey.class, ChunkPos.class),
                        claimedChunk.getMethod("getTeamData"),
                        teamData.getMethod("isTeamMember", UUID.class),
                        manager.getMethod("getBypassProtection", UUID.class),
                        teamData.getMethod("getTeam"),
                        team.getMethod("getId"));
                this.api = a;
            } catch (ReflectiveOperationException | LinkageError e) {
                this.failed = true;
                PrisaRo.LOGGER.warn(
                        "FTB Chunks is installed but its API was not found; see corruption.claimFailurePolicy", e);
            }
        }
        return a;
    }

    /** @return the loaded ClaimedChunkManager, or null when FTB Chunks' manager is not loaded yet. */
    private Object manager(Api a) throws ReflectiveOperationException {
        Object api = a.apiAccessor().invoke(null);
        // Boolean.TRUE.equals treats a null or non-Boolean result as not loaded, so getManager is
        // only invoked once the manager reports ready.
        return Boolean.TRUE.equals(a.isManagerLoaded().invoke(api)) ? a.getManager().invoke(api) : null;
    }

    @Override
    public boolean chunkBased() {
        return true;
    }

    @Override
    public boolean available(ServerLevel level) {
        Api a = api();
        if (a == null) {
            return false;
        }
        try {
            // RuntimeException is caught too, so any unchecked failure in the reflective calls
            // reports the adapter as unavailable instead of escaping.
            return manager(a) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** @return the FTB ClaimedChunk, or null when unclaimed. Throws when FTB Chunks' API is unusable. */
    private Object claim(Api a, Object manager, ServerLevel level, BlockPos pos) throws ReflectiveOperationException {
        // ChunkPos.containing maps the block to its 16-by-16 chunk: block x = 17 lands in chunk x
        // = 1, and block x = -1 lands in chunk x = -1. Claims are therefore looked up per chunk,
        // matching chunkBased returning true.
        Object dimPos = a.chunkDimPos().newInstance(level.dimension(), ChunkPos.containing(pos));
        return a.getChunk().invoke(manager, dimPos);
    }

    @Override
    public ProtectionService.Status check(ServerLevel level, BlockPos pos, UUID player) {
        Api a = api();
        if (a == null) {
            throw new IllegalStateException("FTB Chunks API unavailable");
        }
        try {
            Object manager = manager(a);
            if (manager == null) {
                throw new IllegalStateException("FTB Chunks manager not loaded");
            }
            Object chunk = claim(a, manager, level, pos);
            if (chunk == null) {
                return ProtectionService.Status.UNCLAIMED;
            }
            // With no player to test, a claimed chunk cannot be judged either way, so team
            // membership is not queried.
            if (player == null) {
                return ProtectionService.Status.INDETERMINATE;
            }
            Object teamData = a.getTeamData().invoke(chunk);
            if (teamData == null) {
                return ProtectionService.Status.INDETERMINATE;
            }
            boolean member = Boolean.TRUE.equals(a.isTeamMember().invoke(teamData, player));
            // Players with FTB's protection bypass count as authorized too
            boolean bypass = Boolean.TRUE.equals(a.getBypassProtection().invoke(manager, player));
            // Either condition is enough: a non-member with bypass protection is AUTHORIZED, and
            // the result is UNAUTHORIZED only when both are false.
            return member || bypass ? ProtectionService.Status.AUTHORIZED : ProtectionService.Status.UNAUTHORIZED;
        } catch (ReflectiveOperationException e) {
            // Checked reflection failures, including InvocationTargetException thrown from FTB's
            // own code, are wrapped so callers only see IllegalStateException.
            throw new IllegalStateException("FTB Chunks claim check failed", e);
        }
    }

    @Override
    public Optional<String> claimant(ServerLevel level, BlockPos pos) {
        Api a = api();
        if (a == null) {
            throw new IllegalStateException("FTB Chunks API unavailable");
        }
        try {
            Object manager = manager(a);
            if (manager == null) {
                throw new IllegalStateException("FTB Chunks manager not loaded");
            }
            Object chunk = claim(a, manager, level, pos);
            if (chunk == null) {
                return Optional.empty();
            }
            Object teamData = a.getTeamData().invoke(chunk);
            // Each step is skipped when the one before gave null, so missing team data or a
            // missing team ends in the exception below rather than a NullPointerException.
            Object team = teamData == null ? null : a.getTeam().invoke(teamData);
            Object teamId = team == null ? null : a.getTeamId().invoke(team);
            if (teamId == null) {
                throw new IllegalStateException("FTB Chunks claim without a team");
            }
            // The team id is prefixed with the mod id, giving the form ftbchunks:<team id>.
            return Optional.of(MOD_ID + ":" + teamId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FTB Chunks claim lookup failed", e);
        }
    }
}
