// Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks (host API), written from the mod's callers.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static volatile @Nullable MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none runs (e.g. on a client in the main menu). */
    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the launcher when a server starts, and back to null once it stopped. */
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }
}
