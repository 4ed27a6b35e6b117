// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerLifecycleEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** A game-bus event of a server's start or stop. */
public abstract class ServerLifecycleEvent extends Event {
    protected ServerLifecycleEvent(MinecraftServer server) {
    }
}
