// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

/** Fired on the game bus while the level's render state is extracted for a frame. */
public class ExtractLevelRenderStateEvent extends Event {
    private final Camera camera;

    public ExtractLevelRenderStateEvent(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
