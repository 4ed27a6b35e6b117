package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

/**
 * Painter for glass viewports and buttons: a shaded and lit rim, a vertical glass gradient with a diagonal
 * shine, and round indicator lamps.
 */
final class GlassViewport {
    private static final int EDGE_SHADE = 0xff6e767f;
    private static final int EDGE_LIGHT = 0xfff4f6f7;
    private static final int EDGE_CORNER = 0xff9ea4aa;
    private static final int BUTTON_OUTLINE = 0xff1a242b;
    private static final int BUTTON_LIGHT = 0xffb6ccdb;
    // Glass shine: a two-row highlight that slides down to the right.
    private static final int[] SHINE = {0x07090b, 0x05070a};
    private static final int SHINE_FROM = 10; // minimum glass height for the shine

    static final int INSET = 2; // glass inset inside the rim

    /** Size of an LED lamp. */
    static final int LED = 5;

    private GlassViewport() {
    }

    /** A viewport: (x, y) top-left corner of the rim, (w, h) its size. */
    static void draw(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        int shade = GuiTheme.chromeColor(EDGE_SHADE);
        int light = GuiTheme.chromeColor(EDGE_LIGHT);
        int corner = GuiTheme.chromeColor(EDGE_CORNER);
        // Top and left edges are shaded, bottom and right are lit. The top-left and bottom-right
        // corner pixels are never painted, which rounds the rim.
        g.fill(x + 1, y, x + w - 1, y + 1, shade);
        g.fill(x, y + 1, x + 1, y + h - 1, shade);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, light);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, light);
        pixel(g, x + w - 1, y, corner);    // corner pixels between shade and light
        pixel(g, x, y + h - 1, corner);
        IconColor icons = GuiTheme.icons();
        // This fills the whole interior, then the glass is drawn 2 px in, leaving a 1 px ring of
        // rim colour.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xff000000 | icons.glassRim()); // inner rim behind the glass
        glass(g, x + INSET, y + INSET, w - 2 * INSET, h - 2 * INSET, false);
    }

    /** A square glass button of the given size: dark top-left edges, lit bottom-right edges, pressed glass inside. */
    static void button(GuiGraphicsExtractor g, int x, int y, int size) {
        int outline = GuiTheme.chromeColor(BUTTON_OUTLINE);
        g.fill(x, y, x + size, y + size, outline);
        // Rim colour moved 55% of the way to black.
        int deep = mix(GuiTheme.icons().glassRim(), 0x000000, 0.55f);
        // Alpha is stripped so an OR with 0xff000000 gives an opaque colour.
        int light = GuiTheme.chromeColor(BUTTON_LIGHT) & 0x00ffffff;
        g.fill(x + 1, y + 1, x + size - 2, y + 2, 0xff000000 | deep);        // deep top
        g.fill(x + 1, y + 2, x + 2, y + size - 2, 0xff000000 | deep);        // deep left side
        g.fill(x + 2, y + size - 2, x + size - 1, y + size - 1, 0xff000000 | light);      // lit bottom
        g.fill(x + size - 2, y + 2, x + size - 1, y + size - 2, 0xff000000 | light);      // lit right side
        // Corners between the dark and lit edges.
        int middle = 0xff000000 | mix(deep, light, 0.5f);
        pixel(g, x + size - 2, y + 1, middle);
        pixel(g, x + 1, y + size - 2, middle);
        glass(g, x + 2, y + 2, size - 4, size - 4, true);
    }

    /** Glass: vertical gradient, darker top row, shine; {@code deep} = pressed button look. */
    private static void glass(GuiGraphicsExtractor g, int gx, int gy, int gw, int gh, boolean deep) {
        IconColor icons = GuiTheme.icons();
        if (gw <= 0 || gh <= 0) return;
        for (int row = 0; row < gh; row++) {
            int color = glass(icons, row, gh);
            if (row == 0) { // depth under the rim
                // Row 0 keeps 70% glass on viewports but only 25% on buttons, which look sunk.
                color = mix(icons.glassRim(), color, deep ? 0.25f : 0.7f);
            } else if (row == 1 && deep) {
                color = mix(icons.glassRim(), color, 0.6f);
            }
            g.fill(gx, gy + row, gx + gw, gy + row + 1, 0xff000000 | color);
        }
        if (deep) { // shadow on the left edge, like a pushed button
            for (int row = 1; row < gh; row++)
                pixel(g, gx, gy + row, 0xff000000 | mix(icons.glassRim(), glass(icons, row, gh), 0.45f));
        }
        if (gh >= SHINE_FROM && !deep) { // not on buttons or small glass
            // Shine rows start at 3/5 of the height on the left and rise one row every two
            // columns. Glass 20 tall puts them at rows 12-13 in column 0 and rows 7-8 in column
            // 10.
            int start = gh * 3 / 5; // shine level at the left edge
            for (int col = 0; col < gw; col++) { // descends to the right
                int top = start - col / 2;
                for (int step = 0; step < SHINE.length; step++) {
                    int row = top + step;
                    if (row < 1 || row >= gh) continue; // never on the top row or outside the glass
                    pixel(g, gx + col, gy + row, 0xff000000 | add(glass(icons, row, gh), SHINE[step]));
                }
            }
        }
        if (deep) return; // buttons: no rounded corners
        // Rounded corners.
        int top = mix(icons.glassRim(), glass(icons, 0, gh), 0.55f);
        int bottom = mix(icons.glassRim(), glass(icons, gh - 1, gh), 0.7f);
        pixel(g, gx, gy, 0xff000000 | top);
        pixel(g, gx + gw - 1, gy, 0xff000000 | top);
        pixel(g, gx, gy + gh - 1, 0xff000000 | bottom);
        pixel(g, gx + gw - 1, gy + gh - 1, 0xff000000 | bottom);
    }

    /** An LED lamp of colour {@code rgb}, blinking every {@code blinkMs} when positive. */
    static void led(GuiGraphicsExtractor g, int x, int y, int rgb, long blinkMs) {
        // Lit for one blinkMs, out for the next, so 500 gives a one-second cycle. Zero or negative
        // never blinks, which also keeps the division away from zero.
        boolean lit = blinkMs <= 0 || Util.getMillis() / blinkMs % 2 == 0;
        lamp(g, x, y, LED, lit ? rgb : -1);
    }

    /** Round indicator lamp of a colour {@code rgb} (alpha ignored), or out if {@code rgb == -1}. */
    static void lamp(GuiGraphicsExtractor g, int x, int y, int size, int rgb) {
        // -1 means out, so opaque white passed as 0xffffffff also shows out; pass 0xffffff for
        // white.
        IconColor icons = GuiTheme.icons();
        int ring;
        int inside;
        int glint;
        if (rgb == -1) {
            ring = add(icons.glassBottom(), 0x101418);
            inside = add(icons.glassBottom(), 0x080a0c);
            glint = add(icons.glassBottom(), 0x14181c);
        } else {
            inside = rgb & 0xffffff;
            ring = mix(inside, icons.glassRim(), 0.45f);   // darker ring
            glint = mix(inside, 0xffffff, 0.5f);   // highlight
        }
        // Two overlapping fills leave the four corner pixels bare, giving a round lamp. Size 5 has
        // a 3x3 inside with the glint at its top-left.
        g.fill(x + 1, y, x + size - 1, y + size, 0xff000000 | ring);
        g.fill(x, y + 1, x + size, y + size - 1, 0xff000000 | ring);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xff000000 | inside);
        pixel(g, x + 1, y + 1, 0xff000000 | glint);
    }

    private static void pixel(GuiGraphicsExtractor g, int x, int y, int argb) {
        g.fill(x, y, x + 1, y + 1, argb);
    }

    private static int glass(IconColor icons, int row, int gh) {
        // Row 0 gets the top colour and row gh - 1 the bottom. Glass one row tall uses the top
        // colour, avoiding a division by zero.
        return mix(icons.glassTop(), icons.glassBottom(), gh <= 1 ? 0 : (float) row / (gh - 1));
    }

    /**
     * t 0 gives a and t 1 gives b. Alpha is dropped, so callers add 0xff000000. mix(0x000000,
     * 0xffffff, 0.5f) rounds 127.5 up to 0x808080.
     */
    static int mix(int a, int b, float t) {
        int red = Math.round(((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * t);
        int green = Math.round(((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * t);
        int blue = Math.round((a & 0xff) + ((b & 0xff) - (a & 0xff)) * t);
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Per channel and capped at 255, so channels never carry into each other: 0xf0 + 0x20 gives
     * 0xff.
     */
    private static int add(int a, int b) {
        int red = Math.min(255, ((a >> 16) & 0xff) + ((b >> 16) & 0xff));
        int green = Math.min(255, ((a >> 8) & 0xff) + ((b >> 8) & 0xff));
        int blue = Math.min(255, (a & 0xff) + (b & 0xff));
        return (red << 16) | (green << 8) | blue;
    }
}
