// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamManager (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;

/** The teams: server teams made by command, and each player's own team. */
public final class TeamManager {
    private final Map<UUID, Team> playerTeams = new ConcurrentHashMap<>();

    TeamManager() {
    }

    public Team createServerTeam(CommandSourceStack source, String name, String description, Color4I color) {
        return new Team(UUID.randomUUID(), name, Set.of());
    }

    /** The player's own team, whose only member is the player. */
    public Team getPlayerTeamForPlayerID(UUID player) {
        return playerTeams.computeIfAbsent(player, id -> new Team(UUID.randomUUID(), id.toString(), Set.of(id)));
    }
}
