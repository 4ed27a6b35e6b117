// Stand-in for Minecraft's net.minecraft.ChatFormatting (host API), written from the mod's callers.
package net.minecraft;

import org.jspecify.annotations.Nullable;

/** The legacy text colours and formats with their section-sign codes. */
public enum ChatFormatting {
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    AQUA('b', 0x55FFFF),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true),
    BOLD('l', true),
    STRIKETHROUGH('m', true),
    UNDERLINE('n', true),
    ITALIC('o', true),
    RESET('r', false);

    private final char code;
    private final boolean isFormat;
    private final @Nullable Integer color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.isFormat = false;
        this.color = color;
    }

    ChatFormatting(char code, boolean isFormat) {
        this.code = code;
        this.isFormat = isFormat;
        this.color = null;
    }

    /**
     * Codes 0, 1, 6, 9, a and c give null in this stub, which lacks those colours; Minecraft
     * returns BLACK, DARK_BLUE, GOLD, BLUE, GREEN and RED.
     */
    public static @Nullable ChatFormatting getByCode(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting format : values()) {
            if (format.code == lower) {
                return format;
            }
        }
        return null;
    }

    public boolean isColor() {
        return !isFormat && this != RESET;
    }

    public @Nullable Integer getColor() {
        return color;
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
