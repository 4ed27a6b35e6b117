// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (host API), written from the mod's callers.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message for a listener on the other side. */
public interface Packet<T extends PacketListener> {
}
