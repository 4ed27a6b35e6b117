// Stand-in for Minecraft's net.minecraft.network.Connection (host API), written from the mod's callers.
package net.minecraft.network;

/** The connection a packet came through; payloads are handed across in the same JVM, so it carries nothing. */
public class Connection {
}
