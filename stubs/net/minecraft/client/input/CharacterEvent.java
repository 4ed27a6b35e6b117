// Stand-in for Minecraft's net.minecraft.client.input.CharacterEvent (client input), written from the mod's callers.
package net.minecraft.client.input;

/** A typed character: its code point and SDL's modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
}
