package prisaro.client.screen;

import prisaro.PrisaRo;
import prisaro.smelter.SmelterMode;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Geometry of the smelter's element artwork. Every coordinate is in pixels,
 * measured from the element's top-left corner.
 */
public final class SmelterLayout {
    /**
     * Two pixels wide and HEAT_HEIGHT tall, matching the blit in heat().
     */
    private static final ResourceLocation HEAT = PrisaRo.id("textures/gui/smelter/heat.png");

    /** The element is always 68×75, whichever combination it shows. */
    public static final int WIDTH = 68;
    public static final int HEIGHT = 75;

    /** Input slots: identical geometry in every mode. */
    public static final int[] INPUT_X = {0, 25, 50};
    public static final int INPUT_Y = 0;
    /** Output slots sit this far below the inputs. */
    public static final int OUTPUT_Y = 57;

    /** Height of one heat measure. */
    public static final int HEAT_HEIGHT = 10;

    /** Landmarks of the pieces, in element-local pixels. */
    public static final int BURNER_CENTER = 40;
    public static final int CHAMBER_X = 24;
    public static final int CHAMBER_Y = 28;
    public static final int CHAMBER_W = 21;
    public static final int CHAMBER_H = 19;

    /** Which artwork the element shows, where its outputs sit and where the heat is drawn. */
    public enum Variant {
        /** SMELT — three outputs. */
        FURNACE("element_furnace", new int[] { 0, 25, 50 }, new int[] { 26, 33, 41 }, 35),
        /** ALLOY — main output and byproduct. */
        ALLOY("element_alloy", new int[] { 13, 38 }, new int[] { 27, 33, 39 }, 32),
        /** ALL — smelting and alloying combined. */
        ALL("element_alloy_furnace", new int[] { 0, 25, 50 }, new int[] { 26, 33, 41 }, 35);

        private final ResourceLocation texture;
        /**
         * Its length sets how many output boxes the screen draws, two for ALLOY and three
         * otherwise.
         */
        public final int[] outputX;
        /**
         * Needs at least three entries, because the screen indexes it by lane 0 to 2.
         */
        public final int[] heatX;
        /** Y of the heat row relative to the element's top edge. */
        public final int heatY;

        Variant(String texture, int[] outputX, int[] heatX, int heatY) {
            this.texture = PrisaRo.id("textures/gui/smelter/" + texture + ".png");
            this.outputX = outputX;
            this.heatX = heatX;
            this.heatY = heatY;
        }

        /**
         * NORMAL mode shows the furnace artwork.
         */
        public static Variant of(SmelterMode mode) {
            return switch (mode) {
                case NORMAL -> FURNACE;
                case ALLOY -> ALLOY;
                case ALL -> ALL;
            };
        }
    }

    private SmelterLayout() {
    }

    /** The whole machine. Artwork only — every clickable element is drawn separately. */
    public static void drawElement(GuiGraphics g, int x, int y, Variant variant) {
        // Region size equals texture size, so the file is drawn once at 1:1.
        g.blit(variant.texture, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }

    /**
     * One heat measure: its top part is cut away as progress rises.
     */
    public static void heat(GuiGraphics g, int x, int y, double progress) {
        // Progress 0.35 removes floor(3.5) = 3 rows, leaving 7 drawn from y + 3. Out-of-range
        // progress is clamped first.
        int removed = Math.min(HEAT_HEIGHT, (int) Math.floor(Mth.clamp(progress, 0, 1) * HEAT_HEIGHT));
        // At full progress nothing is left to draw.
        if (removed >= HEAT_HEIGHT) {
            return;
        }
        // Texture v matches the screen offset, so the remaining bottom part stays anchored in
        // place.
        g.blit(HEAT, x, y + removed, 0, removed, 2, HEAT_HEIGHT - removed, 2, HEAT_HEIGHT);
    }

    /** All of the element's heat marks cycling at once, for previews. */
    public static void previewHeat(GuiGraphics g, int x, int y, Variant variant, long cycleMs) {
        // cycleMs must not be zero. With 2000 and 500 ms into the cycle, progress is 0.25. It
        // ramps from 0 to just below 1 on each cycle.
        double progress = (double) (Util.getMillis() % cycleMs) / cycleMs;
        for (int hx : variant.heatX) {
            heat(g, x + hx, y + variant.heatY, progress);
        }
    }
}
