// Stand-in for Open Parties and Claims' xaero.pac.common.server.claims.protection.api.IChunkProtectionAPI (another mod's API, reached by reflection), written from the mod's callers.
package xaero.pac.common.server.claims.protection.api;

import java.util.UUID;

import net.minecraft.resources.Identifier;

/** The protection of claimed chunks. */
public interface IChunkProtectionAPI {
    boolean hasChunkAccess(UUID player, Identifier dimension, int chunkX, int chunkZ);
}
