// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimedChunk (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbchunks.api;

/** A claimed chunk and the team data that holds it. */
public record ClaimedChunk(ChunkTeamData getTeamData) {
}
