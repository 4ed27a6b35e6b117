// Stand-in for FML's net.neoforged.fml.event.lifecycle.InterModEnqueueEvent (host API), written from the mod's callers.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus when mods send their InterModComms messages. */
public class InterModEnqueueEvent extends Event implements IModBusEvent {
}
