// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (client input), written from the mod's callers.
package net.minecraft.client.input;

/** A key press: the key's SDL scancode, the platform's key code and SDL's modifier bits. */
public record KeyEvent(int key, int keycode, int modifiers) {
    /** SDL scancodes of the keys the host's screens and widgets read. */
    public static final int E = 8, ENTER = 40, ESCAPE = 41, BACKSPACE = 42, SPACE = 44, HOME = 74, DELETE = 76, END = 77,
            RIGHT = 79, LEFT = 80, KP_ENTER = 88, LEFT_CONTROL = 224, LEFT_SHIFT = 225, RIGHT_CONTROL = 228, RIGHT_SHIFT = 229;
}
