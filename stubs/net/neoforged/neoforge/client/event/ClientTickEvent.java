// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired on the game bus around each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {
    }
}
