// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.math.ChunkDimPos (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk of one dimension. */
public record ChunkDimPos(ResourceKey<Level> dimension, ChunkPos chunkPos) {
}
