// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (host API), written from the mod's callers.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the receiving side. */
@FunctionalInterface
public interface IPayloadContext {
    /** The receiving player: the local player for a payload sent to a client. */
    Player player();
}
