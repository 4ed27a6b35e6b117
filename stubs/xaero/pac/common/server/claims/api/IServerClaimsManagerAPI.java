// Stand-in for Open Parties and Claims' xaero.pac.common.server.claims.api.IServerClaimsManagerAPI (another mod's API, reached by reflection), written from the mod's callers.
package xaero.pac.common.server.claims.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

import org.jspecify.annotations.Nullable;

/** The server's chunk claims. */
public interface IServerClaimsManagerAPI {
    /** The claim of the chunk holding the position, or null when it is not claimed. */
    @Nullable IPlayerChunkClaimAPI get(Identifier dimension, BlockPos pos);

    /** The player claims the chunk (replacing any claim on it). */
    void claim(Identifier dimension, UUID playerId, int chunkX, int chunkZ);

    void unclaim(Identifier dimension, int chunkX, int chunkZ);
}
