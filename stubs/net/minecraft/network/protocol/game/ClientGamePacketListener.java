// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener (host API), written from the mod's callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/** The client's side of the game protocol. */
public interface ClientGamePacketListener extends PacketListener {
}
