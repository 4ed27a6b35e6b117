// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Render pipeline registration on the mod bus; the stand-in compiles no shaders, so registrations are dropped. */
public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    public void registerPipeline(RenderPipeline pipeline) {
    }
}
