// Stand-in for Minecraft's net.minecraft.client.MouseHandler (client input), written from the mod's callers.
package net.minecraft.client;

/** Where the mouse rests, as the window reports its moves; the window is the GUI's size, so positions are GUI coordinates. */
public class MouseHandler {
    private double xpos, ypos;

    public void onMove(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
