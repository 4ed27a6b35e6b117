// Stand-in for Minecraft's net.minecraft.world.level.dimension.LevelStem (host API), written from the mod's callers.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** What a server level is made of: its dimension type and generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
}
