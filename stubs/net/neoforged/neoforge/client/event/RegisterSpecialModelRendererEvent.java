// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Special item model registration on the mod bus; the stand-in loads no item models, so registrations are dropped. */
public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
    }
}
