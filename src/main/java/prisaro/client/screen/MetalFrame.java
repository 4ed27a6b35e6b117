package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The metal frame, rivets, tab ears and slot rings shared by the machine screens.
 *
 * <p>The frame is lit from the top left: the top and left edges are lighter, the bottom
 * and right edges shaded.
 */
final class MetalFrame {
    /** Width of the frame around the panel. */
    static final int BAND = 4;

    /** The dark outer outline. */
    private static final int OUTLINE = 0xFF0E141F;
    /** Top edge highlight. */
    private static final int LIGHT_TOP = 0xFFB6CCDB;
    /** Left edge highlight. */
    private static final int LIGHT_SIDE = 0xFF7D90A3;
    /** Bottom and right edges. */
    private static final int SHADE = 0xFF2E3644;
    private static final int BODY = 0xFF4E5A6B;
    /** Inner bezel: dark on top and left, light on bottom and right. */
    private static final int INNER = 0xFF2A323D;
    private static final int INNER_LIGHT = 0xFF6D7C8E;
    /** The panel face inside the frame. */
    private static final int PANEL = 0xFFBEBEBE;
    private static final int RIVET_LIGHT = 0xFFC9D6E0;
    private static final int RIVET_MID = 0xFF6D7C8E;
    private static final int RIVET_DARK = 0xFF1E2631;
    /** The drop shadow under the panel. */
    private static final int SHADOW = 0x66000000;

    private static final int HAZARD_YELLOW = 0xFFF2C21B;
    private static final int HAZARD_BLACK = 0xFF16181C;
    /** Pixels per stripe of the hazard ring. */
    private static final int HAZARD_DASH = 3;

    private MetalFrame() {
    }

    /**
     * The frame, its rivets and the panel face inside it.
     */
    static void panel(final GuiGraphicsExtractor g, final int x, final int y, final int w, final int h) {
        // The frame reaches BAND pixels beyond the panel on every side. The offsets below assume
        // BAND is 4.
        final int x0 = x - BAND;
        final int y0 = y - BAND;
        final int x1 = x + w + BAND;
        final int y1 = y + h + BAND;
        // The drop shadow below the frame.
        g.fill(x0 + BAND - 2, y1, x1 - (BAND - 2), y1 + 1, SHADOW);
        g.fill(x0 + BAND - 1, y1 + 1, x1 - (BAND - 1), y1 + 2, SHADOW);
        // The outer outline on all four sides.
        g.fill(x0 + BAND - 2, y0, x1 - (BAND - 2), y0 + 1, ThemeAccent.band(OUTLINE));
        g.fill(x0 + BAND - 2, y1 - 1, x1 - (BAND - 2), y1, ThemeAccent.band(OUTLINE));
        g.fill(x0, y0 + BAND - 2, x0 + 1, y1 - (BAND - 2), ThemeAccent.band(OUTLINE));
        g.fill(x1 - 1, y0 + BAND - 2, x1, y1 - (BAND - 2), ThemeAccent.band(OUTLINE));
        // The rounded corner pixels.
        pixel(g, x0 + BAND - 3, y0 + BAND - 3, ThemeAccent.band(OUTLINE));
        pixel(g, x1 - (BAND - 2), y0 + BAND - 3, ThemeAccent.band(OUTLINE));
        pixel(g, x0 + BAND - 3, y1 - (BAND - 2), ThemeAccent.band(OUTLINE));
        pixel(g, x1 - (BAND - 2), y1 - (BAND - 2), ThemeAccent.band(OUTLINE));
        // These edges lie one pixel inside the outline: a light top row, a lighter left column,
        // and a shaded bottom row and right column.
        g.fill(x0 + BAND - 2, y0 + 1, x1 - (BAND - 2), y0 + 2, ThemeAccent.band(LIGHT_TOP));
        g.fill(x0 + BAND - 3, y0 + BAND - 2, x0 + BAND - 2, y1 - (BAND - 2), ThemeAccent.band(LIGHT_SIDE));
        g.fill(x0 + BAND - 2, y1 - (BAND - 2), x1 - (BAND - 2), y1 - (BAND - 3), ThemeAccent.band(SHADE));
        g.fill(x1 - (BAND - 2), y0 + BAND - 2, x1 - 1, y1 - (BAND - 2), ThemeAccent.band(SHADE));
        // The body fills everything inside those edges. The panel face drawn later covers all of
        // it except a two-pixel strip.
        g.fill(x0 + BAND - 2, y0 + BAND - 2, x1 - (BAND - 2), y1 - (BAND - 2), ThemeAccent.band(BODY));
        // Rivets in the four corners.
        rivet(g, x0 + BAND - 2, y0 + BAND - 2);
        rivet(g, x1 - BAND, y0 + BAND - 2);
        rivet(g, x0 + BAND - 2, y1 - BAND);
        rivet(g, x1 - BAND, y1 - BAND);
        // The panel face, recessed: dark on top and left, light on bottom and right.
        g.fill(x, y, x + w, y + h, GuiTheme.gray(PANEL));
        g.fill(x, y, x + w, y + 1, ThemeAccent.band(INNER));
        g.fill(x, y, x + 1, y + h, ThemeAccent.band(INNER));
        // This is drawn after the left column, so the bottom-left pixel ends up light. The right
        // column starts one row down, so the top-right pixel stays dark.
        g.fill(x, y + h - 1, x + w, y + h, ThemeAccent.band(INNER_LIGHT));
        g.fill(x + w - 1, y + 1, x + w, y + h, ThemeAccent.band(INNER_LIGHT));
    }

    /**
     * A tab ear, mirrored for the left or right side of the panel.
     */
    static void ear(final GuiGraphicsExtractor g, final int x, final int y, final int size, final int height, final boolean left) {
        final int light = ThemeAccent.band(LIGHT_TOP);
        final int mid = ThemeAccent.band(left ? LIGHT_SIDE : SHADE);
        final int shade = ThemeAccent.band(SHADE);
        final int body = ThemeAccent.band(BODY);
        final int outline = ThemeAccent.band(OUTLINE);
        // last is the index of the ear's bottom row. inner is the last column the outline rows
        // reach, which leaves the panel-side columns open.
        final int last = height - 1;
        final int inner = size - 4;
        // The outer edge and its top and bottom caps.
        column(g, x, size, left, 0, y + 2, y + last - 1, outline);
        row(g, x, size, left, 2, inner, y, outline);
        row(g, x, size, left, 2, inner, y + last, outline);
        column(g, x, size, left, 1, y + 1, y + 2, outline);
        column(g, x, size, left, 1, y + last - 1, y + last, outline);
        // The shaded edges and the body inside the outline.
        column(g, x, size, left, 1, y + 2, y + last - 1, mid);
        row(g, x, size, left, 2, inner + 1, y + 1, light);
        row(g, x, size, left, 2, inner + 1, y + last - 1, shade);
        // Rows between the highlight row and the shade row take the body colour.
        for (int r = y + 2; r < y + last - 1; r++) {
            row(g, x, size, left, 2, inner + 1, r, body);
        }
    }

    /**
     * A one-pixel ring around a slot, either in one colour or as yellow and black hazard
     * stripes running around the whole ring.
     */
    static void ring(final GuiGraphicsExtractor g, final int x, final int y, final int size, final int color, final boolean hazard) {
        final int x0 = x - 1;
        final int y0 = y - 1;
        // The ring sits one pixel outside the slot, so a 16-pixel slot gives an 18-pixel span.
        final int span = size + 2;
        if (!hazard) {
            g.fill(x0, y0, x0 + span, y0 + 1, color);
            g.fill(x0, y0 + span - 1, x0 + span, y0 + span, color);
            g.fill(x0, y0, x0 + 1, y0 + span, color);
            g.fill(x0 + span - 1, y0, x0 + span, y0 + span, color);
            return;
        }
        // Each side counts span - 1 pixels so each corner is visited once. Span 18 gives 68
        // pixels, walked clockwise from the top-left.
        final int perimeter = 4 * (span - 1);
        for (int i = 0; i < perimeter; i++) {
            final int px;
            final int py;
            if (i < span - 1) {
                px = x0 + i;
                py = y0;
            } else if (i < 2 * (span - 1)) {
                px = x0 + span - 1;
                py = y0 + i - (span - 1);
            } else if (i < 3 * (span - 1)) {
                px = x0 + span - 1 - (i - 2 * (span - 1));
                py = y0 + span - 1;
            } else {
                px = x0;
                py = y0 + span - 1 - (i - 3 * (span - 1));
            }
            // The stripe index keeps counting around the corners, so stripes fold around them
            // instead of restarting on each side.
            pixel(g, px, py, i / HAZARD_DASH % 2 == 0 ? HAZARD_YELLOW : HAZARD_BLACK);
        }
    }

    private static void row(final GuiGraphicsExtractor g, final int x, final int size, final boolean left,
                            final int from, final int to, final int y, final int color) {
        // Columns count from the outer edge, so on the right side column c maps to x + size - 1 -
        // c. The upper bound is inclusive, hence b + 1.
        final int a = left ? x + from : x + size - 1 - to;
        final int b = left ? x + to : x + size - 1 - from;
        g.fill(a, y, b + 1, y + 1, color);
    }

    private static void column(final GuiGraphicsExtractor g, final int x, final int size, final boolean left,
                               final int col, final int fromY, final int toY, final int color) {
        final int c = left ? x + col : x + size - 1 - col;
        // toY is exclusive.
        g.fill(c, fromY, c + 1, toY, color);
    }

    /** A 2x2 rivet: light top-left, mid on two sides, dark bottom-right. */
    private static void rivet(final GuiGraphicsExtractor g, final int x, final int y) {
        pixel(g, x, y, ThemeAccent.band(RIVET_LIGHT));
        pixel(g, x + 1, y, ThemeAccent.band(RIVET_MID));
        pixel(g, x, y + 1, ThemeAccent.band(RIVET_MID));
        pixel(g, x + 1, y + 1, ThemeAccent.band(RIVET_DARK));
    }

    private static void pixel(final GuiGraphicsExtractor g, final int x, final int y, final int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
