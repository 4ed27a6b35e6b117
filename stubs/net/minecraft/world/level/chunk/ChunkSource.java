// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource (host API), written from the mod's callers.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

/** A level's chunks and light (the whole level is kept in memory, so only its light engine is asked for). */
public class ChunkSource {
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
