// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData (client server list entry), written from the mod's callers.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
