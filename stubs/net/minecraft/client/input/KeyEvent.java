// Stand-in for Minecraft's net.minecraft.client.input.KeyEvent (client input), written from the mod's callers.
package net.minecraft.client.input;

/** A key press: GLFW key code, scan code and GLFW modifier bits. */
public record KeyEvent(int key, int keycode, int modifiers) {
}
