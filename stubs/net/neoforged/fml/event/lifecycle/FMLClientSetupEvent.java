// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (host API), written from the mod's callers.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus of the client dist after common setup. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
