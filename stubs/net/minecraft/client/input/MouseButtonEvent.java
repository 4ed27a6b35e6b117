// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (client input), written from the mod's callers.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A mouse button press or release at a GUI position; {@code modifiers} are GLFW modifier bits. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
