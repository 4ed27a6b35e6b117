package prisaro.client.screen;

import prisaro.PrisaRo;
import prisaro.furnace.ElectricFurnaceMode;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/**
 * Slot, heat-strip and chamber positions on the electric furnace element, plus the
 * per-mode element image drawn under them. All positions are relative to the element origin.
 */
public final class ElectricFurnaceLayout {
    /**
     * Drawn outside any chrome scope, so the heat strip is never tinted by the theme.
     */
    private static final Identifier HEAT = PrisaRo.id("textures/gui/electric_furnace/heat.png");

    /** Size of every element image. */
    public static final int WIDTH = 68;
    public static final int HEIGHT = 75;

    /** x of each of the three input lanes, and the y of the input and output rows. */
    public static final int[] INPUT_X = {0, 25, 50};
    public static final int INPUT_Y = 0;
    public static final int OUTPUT_Y = 57;

    /** Height of the 2 px wide heat strip. */
    public static final int HEAT_HEIGHT = 10;
    public static final int BURNER_CENTER = 40;

    /** The element's working chamber, used as the recipe-viewer click area. */
    public static final int CHAMBER_X = 24;
    public static final int CHAMBER_Y = 28;
    public static final int CHAMBER_W = 21;
    public static final int CHAMBER_H = 19;

    /** The three element images and, for each, the positions of its working parts. */
    public enum Variant {
        /** Ordinary smelting: three outputs. */
        FURNACE("element_furnace", new int[]{0, 25, 50}, new int[]{26, 33, 41}, 35),
        /** Alloying: two outputs. */
        ALLOY("element_alloy", new int[]{13, 38}, new int[]{27, 33, 39}, 32),
        /** Smelting and alloying combined. */
        ALL("element_alloy_furnace", new int[]{0, 25, 50}, new int[]{26, 33, 41}, 35);

        private final Identifier texture;
        /** x relative to the element origin of each output slot while this element is shown. */
        public final int[] outputX;
        /** x relative to the element origin of each heat strip. */
        public final int[] heatX;
        /** y relative to the element origin of every heat strip. */
        public final int heatY;

        /**
         * The arrays are kept as passed and exposed as public fields, so callers must not modify
         * them. The screen indexes heatX by lane 0 to 2, so every variant needs at least three
         * heat positions.
         */
        Variant(String element, int[] outputX, int[] heatX, int heatY) {
            this.texture = PrisaRo.id("textures/gui/electric_furnace/" + element + ".png");
            this.outputX = outputX;
            this.heatX = heatX;
            this.heatY = heatY;
        }

        /**
         * The switch has no default, so adding a mode will not compile until it is mapped here.
         */
        public static Variant of(ElectricFurnaceMode mode) {
            return switch (mode) {
                case NORMAL -> FURNACE;
                case ALLOY -> ALLOY;
                case ALL -> ALL;
            };
        }
    }

    private ElectricFurnaceLayout() {
    }

    /** Draw {@code variant} at element origin {@code (x, y)}. */
    public static void drawElement(GuiGraphicsExtractor graphics, int x, int y, Variant variant) {
        // Drawn inside a chrome scope so that GuiTheme swaps GUI_TEXTURED for the dark or light
        // pipeline.
        GuiTheme.chrome(() -> graphics.blit(RenderPipelines.GUI_TEXTURED, variant.texture,
                x, y, 0f, 0f, WIDTH, HEIGHT, WIDTH, HEIGHT));
    }

    /**
     * The heat strip at {@code (x, y)}: the top {@code fraction} of the strip is cut away,
     * so it shrinks as progress rises and disappears at full progress.
     */
    public static void heat(GuiGraphicsExtractor graphics, int x, int y, double fraction) {
        // Rows hidden from the top. For example, fraction 0.35 gives floor(3.5) = 3, so 7 rows are
        // drawn starting at y + 3. Values outside 0 to 1 are clamped first.
        int dark = Math.min(HEAT_HEIGHT, (int) Math.floor(Mth.clamp(fraction, 0, 1) * HEAT_HEIGHT));
        // At full progress nothing would remain, so the blit is skipped.
        if (dark >= HEAT_HEIGHT) {
            return;
        }
        // The texture v offset matches the screen offset, so the remaining bottom rows keep their
        // own pixels instead of sliding up.
        graphics.blit(RenderPipelines.GUI_TEXTURED, HEAT, x, y + dark,
                0f, dark, 2, HEAT_HEIGHT - dark, 2, HEAT_HEIGHT);
    }

    /**
     * Every {@link #heat} strip of {@code variant}, looping over {@code cycleMs} of wall-clock
     * time instead of tracking real progress, so all strips animate in step.
     */
    public static void previewHeat(GuiGraphicsExtractor graphics, int x, int y, Variant variant, long cycleMs) {
        // cycleMs must be positive, because a zero divisor makes the long remainder throw. For
        // example, 12500 ms with a 2000 ms cycle gives 500 / 2000 = 0.25.
        double fraction = (double) (Util.getMillis() % cycleMs) / cycleMs;
        for (int hx : variant.heatX) {
            heat(graphics, x + hx, y + variant.heatY, fraction);
        }
    }
}
