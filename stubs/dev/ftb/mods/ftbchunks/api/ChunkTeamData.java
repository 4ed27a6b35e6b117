// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ChunkTeamData (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

/** A team's claims: it claims free chunks and unclaims its own. */
public final class ChunkTeamData {
    private final ClaimedChunkManager manager;
    private final Team team;

    ChunkTeamData(ClaimedChunkManager manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public boolean isTeamMember(UUID player) {
        return team.members().contains(player);
    }

    /** Claims the chunk unless another claim holds it; {@code checkOnly} only asks. */
    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunk held = manager.chunks.get(pos);
        if (held != null) return new ClaimResult(false);
        if (!checkOnly) manager.chunks.put(pos, new ClaimedChunk(this));
        return new ClaimResult(true);
    }

    /** Releases the chunk when this team holds it. */
    public ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunk held = manager.chunks.get(pos);
        if (held == null || held.getTeamData() != this) return new ClaimResult(false);
        if (!checkOnly) manager.chunks.remove(pos);
        return new ClaimResult(true);
    }
}
