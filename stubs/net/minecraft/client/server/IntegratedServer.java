// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer (the single-player server), written from the mod's callers.
package net.minecraft.client.server;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;

/** The server a single-player client runs in its own JVM. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldPath, RegistryAccess registryAccess, long seed,
            Map<ResourceKey<Level>, LevelStem> dimensions) {
        super(worldPath, registryAccess, seed, dimensions);
    }
}
