// Stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent (client), written from the mod's callers.
package net.neoforged.neoforge.client.extensions.common;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

/** Client extension registration on the mod bus; the stand-in draws no fog, so registrations are dropped. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
    }
}
