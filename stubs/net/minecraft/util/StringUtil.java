// Stand-in for Minecraft's net.minecraft.util.StringUtil (host API), written from the mod's callers.
package net.minecraft.util;

/** Text helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Printable characters other than the section sign and DEL. */
    public static boolean isAllowedChatCharacter(int c) {
        return c != 0xA7 && c >= ' ' && c != 0x7F;
    }
}
