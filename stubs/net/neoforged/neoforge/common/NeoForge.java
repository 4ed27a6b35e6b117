// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (host API), written from the mod's callers.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus (the real event bus of net.neoforged:bus); the host posts its game events here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
