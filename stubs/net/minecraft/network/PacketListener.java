// Stand-in for Minecraft's net.minecraft.network.PacketListener (host API), written from the mod's callers.
package net.minecraft.network;

public interface PacketListener {
}
