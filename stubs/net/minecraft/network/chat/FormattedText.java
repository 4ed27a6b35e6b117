// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (host API), written from the mod's callers.
package net.minecraft.network.chat;

import java.util.Optional;

/** Text that can be walked piece by piece with each piece's effective style. */
public interface FormattedText {
    /** Visits each text piece with its style (this text's style over the given parent); stops at the first result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
