// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestAssertException (host API), written from the mod's callers.
package net.minecraft.gametest.framework;

/** A failed GameTest assertion, carrying its message. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
