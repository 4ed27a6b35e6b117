// Stand-in for Open Parties and Claims' xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI (another mod's API, reached by reflection), written from the mod's callers.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

/** One player's claim of a chunk. */
public interface IPlayerChunkClaimAPI {
    UUID getPlayerId();
}
