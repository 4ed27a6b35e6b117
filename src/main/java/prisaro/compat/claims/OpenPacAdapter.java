/*
 * Answers claim questions for a block position by calling Open Parties and Claims through
 * reflection. api() resolves the server API entry point, its claims-manager and chunk-protection
 * accessors, the per-position claim lookup and the claim owner accessor once into the Api record.
 * After a failure it returns null without retrying. Each query fetches the API instance for the
 * level's server, then asks the claims manager for the claim at the dimension and position. check
 * asks chunk protection whether the player may access that chunk, and claimant returns the claim's
 * player id. available reports false on any problem, while check and claimant throw
 * IllegalStateException.
 */
package prisaro.compat.claims;

import prisaro.PrisaRo;
import prisaro.miner.corruption.ProtectionService;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Open Parties and Claims' access check through its server API. The reflection is resolved once.
 */
final class OpenPacAdapter implements ProtectionService.ClaimAdapter {
    static final String MOD_ID = "openpartiesandclaims";

    /**
     * The record is published by a single volatile write, so readers see either all six methods or
     * none.
     */
    private record Api(Method get, Method claimsManager, Method claimAt, Method protection,
                       Method hasChunkAccess, Method playerId) {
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
        return "Open Parties and Claims";
    }

    private Api api() {
        Api a = this.api;
        if (a == null && !this.failed) {
            try {
                Class<?> openPac = Class.forName("xaero.pac.common.server.api.OpenPACServerAPI");
                Class<?> claimsManager = Class.forName("xaero.pac.common.server.claims.api.IServerClaimsManagerAPI");
                Class<?> protection = Class.forName("xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI");
                Class<?> claim = Class.forName("xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI");
                // get takes the MinecraftServer and is invoked as a static method.
                // getServerClaimsManager and getChunkProtection are invoked on the object get
                // returns.
                a = new Api(
                        openPac.getMethod("get", MinecraftServer.class),
                        openPac.getMethod("getServerClaimsManager"),
                        claimsManager.getMethod("get", Identifier.class, BlockPos.class),
                        openPac.getMethod("getChunkProtection"),
                        protection.getMethod("hasChunkAccess", UUID.class, Identifier.class, int.class, int.class),
                        claim.getMethod("getPlayerId"));
                this.api = a;
            } catch (ReflectiveOperationException | LinkageError e) {
                this.failed = true;
                PrisaRo.LOGGER.warn(
                        "Open Parties and Claims is installed but its API was not found; see corruption.claimFailurePolicy", e);
            }
        }
        return a;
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
            // This only checks that an API instance exists for this server; no claim lookup is
            // made.
            return a.get().invoke(null, level.getServer()) != null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /** @return the OPAC player-chunk claim, or null when unclaimed. Throws when OPAC's API is unusable. */
    private Object claim(Api a, Object openPac, ServerLevel level, BlockPos pos) throws ReflectiveOperationException {
        // The claims manager is fetched again on every lookup rather than cached in the record.
        Object claimsManager = a.claimsManager().invoke(openPac);
        // The dimension is passed as its Identifier together with the block position; the chunk is
        // not computed here.
        return a.claimAt().invoke(claimsManager, level.dimension().identifier(), pos);
    }

    @Override
    public ProtectionService.Status check(ServerLevel level, BlockPos pos, UUID player) {
        Api a = api();
        if (a == null) {
            throw new IllegalStateException("Open Parties and Claims API unavailable");
        }
        try {
            Object openPac = a.get().invoke(null, level.getServer());
            if (claim(a, openPac, level, pos) == null) {
                return ProtectionService.Status.UNCLAIMED;
            }
            if (player == null) {
                return ProtectionService.Status.INDETERMINATE;
            }
            Object protection = a.protection().invoke(openPac);
            // hasChunkAccess takes chunk coordinates. Shifting right by 4 is floor division by 16:
            // block x = 17 gives chunk 1, and block x = -1 gives chunk -1, not 0.
            Object allowed = a.hasChunkAccess().invoke(protection,
                    player, level.dimension().identifier(), pos.getX() >> 4, pos.getZ() >> 4);
            // A null or non-Boolean result counts as no access.
            return Boolean.TRUE.equals(allowed) ? ProtectionService.Status.AUTHORIZED : ProtectionService.Status.UNAUTHORIZED;
        } catch (ReflectiveOperationException e) {
            // Checked reflection failures, including InvocationTargetException from the mod's own
            // code, are wrapped so callers only see IllegalStateException.
            throw new IllegalStateException("Open Parties and Claims claim check failed", e);
        }
    }

    @Override
    public Optional<String> claimant(ServerLevel level, BlockPos pos) {
        Api a = api();
        if (a == null) {
            throw new IllegalStateException("Open Parties and Claims API unavailable");
        }
        try {
            Object openPac = a.get().invoke(null, level.getServer());
            Object claim = claim(a, openPac, level, pos);
            if (claim == null) {
                return Optional.empty();
            }
            Object playerId = a.playerId().invoke(claim);
            if (playerId == null) {
                throw new IllegalStateException("Open Parties and Claims claim without an owner");
            }
            // The prefix is openpac rather than MOD_ID, giving the form openpac:<player id>.
            return Optional.of("openpac:" + playerId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Open Parties and Claims claim lookup failed", e);
        }
    }
}
