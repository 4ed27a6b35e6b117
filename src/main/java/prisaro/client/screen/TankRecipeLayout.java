package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.fluids.FluidStack;

/** Shared layout for screens that overlay item slots and fluid tanks. */
public final class TankRecipeLayout {
    public static final int WIDTH = 154;
    public static final int HEIGHT = 72;
    public static final int INPUT_ITEM_X = 42;
    public static final int OUTPUT_ITEM_X = 94;
    public static final int ITEM_Y = 28;
    public static final int FLUID_Y = 4;
    public static final int INPUT_FLUID_X = 4;
    public static final int OUTPUT_FLUID_X = 132;

    private TankRecipeLayout() {
    }

    /**
     * Filling uses the left (input) tank; otherwise the right (output) tank is used.
     */
    public static int fluidX(boolean filling) {
        return filling ? INPUT_FLUID_X : OUTPUT_FLUID_X;
    }

    /** Draws the empty gauge on the unused side and the arrow between the item slots. */
    public static void drawEmptySideAndArrow(GuiGraphicsExtractor g, int x, int y, boolean filling) {
        // The gauge on the side not in use is drawn empty so both tank positions stay visible.
        FluidGauge.drawNarrow(g, x + fluidX(!filling), y + FLUID_Y, FluidStack.EMPTY, 1.0D);
        int arrow = GuiTheme.chromeColor(0xFF888888);
        g.fill(x + 69, y + 34, x + 79, y + 37, arrow);
        // Arrowhead columns shrink by 2 pixels each: column 0 spans 11 pixels, column 5 spans 1.
        // The shaft overlaps the first two columns.
        for (int i = 0; i < 6; i++) g.fill(x + 77 + i, y + 30 + i, x + 78 + i, y + 41 - i, arrow);
    }
}
