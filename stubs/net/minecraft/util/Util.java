// Stand-in for Minecraft's net.minecraft.util.Util (host API), written from the mod's callers.
package net.minecraft.util;

/** Assorted helpers. */
public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
