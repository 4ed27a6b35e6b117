// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.FTBChunksAPI (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftbchunks.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Entry point of FTB Chunks: the claim manager, loaded while a server runs (a new one per server). */
public final class FTBChunksAPI {
    private static final API INSTANCE = new API();

    private FTBChunksAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private MinecraftServer server;
        private ClaimedChunkManager manager;

        private API() {
        }

        public synchronized boolean isManagerLoaded() {
            return ServerLifecycleHooks.getCurrentServer() != null;
        }

        public synchronized ClaimedChunkManager getManager() {
            MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
            if (current == null) throw new IllegalStateException("FTB Chunks manager not loaded");
            if (current != server) {
                server = current;
                manager = new ClaimedChunkManager();
            }
            return manager;
        }
    }
}
