// Stand-in for Minecraft's net.minecraft.network.chat.contents.PlainTextContents (host API), written from the mod's callers.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text. */
public record PlainTextContents(String text) implements ComponentContents {
    public static final PlainTextContents EMPTY = new PlainTextContents("");
}
