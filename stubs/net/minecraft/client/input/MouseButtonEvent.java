// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent (client input), written from the mod's callers.
package net.minecraft.client.input;

/** A mouse button press or release at a GUI position; the button and the modifier bits are SDL's. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    /** SDL's mouse buttons. */
    public static final int LEFT = 1, MIDDLE = 2, RIGHT = 3;
    /** SDL's modifier bits of the left and right Shift keys. */
    private static final int MOD_SHIFT = 0x0003;

    public boolean hasShiftDown() {
        return (modifiers & MOD_SHIFT) != 0;
    }
}
