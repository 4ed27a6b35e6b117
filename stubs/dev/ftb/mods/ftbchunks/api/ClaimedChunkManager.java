// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimedChunkManager (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

/** The claimed chunks of a server, each held by a team's data. */
public final class ClaimedChunkManager {
    final Map<ChunkDimPos, ClaimedChunk> chunks = new ConcurrentHashMap<>();
    private final Map<UUID, ChunkTeamData> teams = new ConcurrentHashMap<>();

    ClaimedChunkManager() {
    }

    /** The claim of the chunk, or null when it is not claimed. */
    public @Nullable ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    /** Nobody switches FTB's protection bypass on in this host. */
    public boolean getBypassProtection(UUID player) {
        return false;
    }

    public ChunkTeamData getOrCreateData(Team team) {
        return teams.computeIfAbsent(team.getId(), id -> new ChunkTeamData(this, team));
    }
}
