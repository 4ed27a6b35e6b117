// Stand-in for Minecraft's net.minecraft.util.Util (host API), written from the mod's callers.
package net.minecraft.util;

/** Assorted helpers. */
public final class Util {
    /** The host's clock: the launcher moves it on 50 ms a tick, as the game's frames follow its ticks. */
    private static long millis;

    private Util() {
    }

    /** Milliseconds from the host's clock. */
    public static long getMillis() {
        return millis;
    }

    /** Moves the host's clock on. */
    public static void advanceMillis(long by) {
        millis += by;
    }
}
