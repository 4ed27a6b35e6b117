// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.ClaimResult (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbchunks.api;

/** Whether a claim or unclaim went through. */
public record ClaimResult(boolean isSuccess) {
}
