// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents (host API), written from the mod's callers.
package net.minecraft.network.chat;

/** What a component shows before its siblings: plain text or a translation. */
public interface ComponentContents {
}
