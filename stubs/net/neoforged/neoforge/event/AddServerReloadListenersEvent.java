// Stand-in for NeoForge's net.neoforged.neoforge.event.AddServerReloadListenersEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/** Posted on the game bus before the server loads its data packs; the host then runs the listeners in order. */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + id);
        }
    }

    public Map<Identifier, PreparableReloadListener> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
