// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (host API), written from the mod's callers.
package net.minecraft.server.level;

import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;

/** A server level's chunk source: its generator. No natural spawning runs, so there is no spawn state. */
public final class ServerChunkCache extends ChunkSource {
    private final ChunkGenerator generator;

    public ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public NaturalSpawner.SpawnState getLastSpawnState() {
        return null;
    }
}
