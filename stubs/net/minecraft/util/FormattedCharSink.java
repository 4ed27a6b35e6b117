// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink (host API), written from the mod's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled code points; returns false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
