// Stand-in for Minecraft's net.minecraft.server.dedicated.DedicatedServer (host API), written from the mod's callers.
package net.minecraft.server.dedicated;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;

/** A server of its own, with the spawn-protection radius of its settings. */
public class DedicatedServer extends MinecraftServer {
    private final int spawnProtectionRadius;

    public DedicatedServer(Path worldPath, RegistryAccess registryAccess, long seed,
                           Map<ResourceKey<Level>, LevelStem> dimensions, int spawnProtectionRadius) {
        super(worldPath, registryAccess, seed, dimensions);
        this.spawnProtectionRadius = spawnProtectionRadius;
    }

    public int spawnProtectionRadius() {
        return spawnProtectionRadius;
    }
}
