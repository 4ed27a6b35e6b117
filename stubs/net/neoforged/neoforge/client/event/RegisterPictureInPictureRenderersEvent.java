// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Picture-in-picture renderer registration on the mod bus: the factory of each state class's renderer, kept for the client. */
public class RegisterPictureInPictureRenderersEvent extends Event implements IModBusEvent {
    private final Map<Class<? extends PictureInPictureRenderState>, Supplier<? extends PictureInPictureRenderer<?>>> renderers =
            new LinkedHashMap<>();

    public <T extends PictureInPictureRenderState> void register(Class<T> stateClass,
            Supplier<? extends PictureInPictureRenderer<T>> factory) {
        renderers.put(stateClass, factory);
    }

    public Map<Class<? extends PictureInPictureRenderState>, Supplier<? extends PictureInPictureRenderer<?>>> getRenderers() {
        return renderers;
    }
}
