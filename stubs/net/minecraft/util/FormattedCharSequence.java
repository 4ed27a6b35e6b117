// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (host API), written from the mod's callers.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A run of styled code points, fed to a sink in order. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codePoint, Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }
}
