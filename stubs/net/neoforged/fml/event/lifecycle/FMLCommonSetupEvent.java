// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (host API), written from the mod's callers.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Posted on the mod bus after registration. This host posts it on the main thread, so work
 * handed to {@link #enqueueWork} runs there at once, and its failure fails the setup.
 */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
