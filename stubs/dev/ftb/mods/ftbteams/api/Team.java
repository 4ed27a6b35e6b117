// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.Team (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbteams.api;

import java.util.Set;
import java.util.UUID;

/** A team: its id and its member players (a server team has none, a player's own team has that player). */
public record Team(UUID getId, String name, Set<UUID> members) {
}
