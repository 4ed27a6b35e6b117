// Stand-in for Open Parties and Claims' xaero.pac.common.server.api.OpenPACServerAPI (another mod's API, reached by reflection), written from the mod's callers.
package xaero.pac.common.server.api;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI;

/** The server API of Open Parties and Claims, one per server: its player claims by chunk and its access check. */
public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> INSTANCES = new WeakHashMap<>();

    private final Map<Chunk, IPlayerChunkClaimAPI> claims = new ConcurrentHashMap<>();
    private final IServerClaimsManagerAPI claimsManager = new IServerClaimsManagerAPI() {
        @Override
        public IPlayerChunkClaimAPI get(Identifier dimension, BlockPos pos) {
            return claims.get(new Chunk(dimension, pos.getX() >> 4, pos.getZ() >> 4));
        }

        @Override
        public void claim(Identifier dimension, UUID playerId, int chunkX, int chunkZ) {
            claims.put(new Chunk(dimension, chunkX, chunkZ), () -> playerId);
        }

        @Override
        public void unclaim(Identifier dimension, int chunkX, int chunkZ) {
            claims.remove(new Chunk(dimension, chunkX, chunkZ));
        }
    };
    /** A claim's owner has access to it; unclaimed chunks are open to everyone. */
    private final IChunkProtectionAPI protection = (player, dimension, chunkX, chunkZ) -> {
        IPlayerChunkClaimAPI claim = claims.get(new Chunk(dimension, chunkX, chunkZ));
        return claim == null || claim.getPlayerId().equals(player);
    };

    private OpenPACServerAPI() {
    }

    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public IServerClaimsManagerAPI getServerClaimsManager() {
        return claimsManager;
    }

    public IChunkProtectionAPI getChunkProtection() {
        return protection;
    }

    private record Chunk(Identifier dimension, int x, int z) {
    }
}
