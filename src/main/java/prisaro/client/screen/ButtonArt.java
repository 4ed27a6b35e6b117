/*
 * Buttons are built only from filled rectangles: border draws a one-pixel outline plus an inner
 * bevel frame, and each public drawer then fills the interior two pixels in from the edge. Themed
 * parts pass through GuiTheme.chromeColor, and accents come from ThemeAccent. The outline takes
 * the hover accent only when the control is both hovered and enabled.
 */
package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Draws the machine screens' buttons, switches and colour-marked buttons.
 */
final class ButtonArt {
    private ButtonArt() {
    }

    static final int SWITCH_WIDTH = 31;
    static final int SWITCH_HEIGHT = 14;

    /**
     * A disabled button gets the sunk bevel and the dark fill whatever on says. An enabled one
     * uses the accent fill when on and the grey fill otherwise.
     */
    static void draw(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean enabled, boolean hovered, boolean on) {
        border(g, x, y, w, h, enabled, hovered, !enabled);
        int fill = !enabled ? 0xFF506066
                : on ? ThemeAccent.fill() : 0xFF69767E;
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, GuiTheme.chromeColor(fill));
    }

    static void drawSwitch(GuiGraphicsExtractor g, int x, int y, boolean on, boolean hovered) {
        // Channel, the lit track in the middle when on, then the knob on the active side.
        border(g, x, y, SWITCH_WIDTH, SWITCH_HEIGHT, true, hovered, false);
        g.fill(x + 2, y + 2, x + SWITCH_WIDTH - 2, y + SWITCH_HEIGHT - 2, GuiTheme.chromeColor(0xFF182229));
        g.fill(x + 3, y + 3, x + SWITCH_WIDTH - 3, y + SWITCH_HEIGHT - 3, GuiTheme.chromeColor(0xFF29363D));
        // The lit track starts at offset 15 - 3 = 12 and is 8 wide, so it spans x+12 to x+20 of
        // the 31-pixel switch.
        int slotX = x + SWITCH_WIDTH / 2 - 3;
        if (on) {
            g.fill(slotX, y + 3, slotX + 8, y + 4, GuiTheme.chromeColor(ThemeAccent.top()));
            g.fill(slotX, y + 4, slotX + 8, y + SWITCH_HEIGHT - 4, GuiTheme.chromeColor(ThemeAccent.fill()));
            g.fill(slotX, y + SWITCH_HEIGHT - 4, slotX + 8, y + SWITCH_HEIGHT - 3, GuiTheme.chromeColor(ThemeAccent.bottom()));
        }
        // The knob sits at offset 20 when on and at 3 when off, so the 8-wide knob fits the inner
        // channel from x+3 to x+28 on either side. Its highlight rows below are drawn in raw
        // colours, not through chromeColor.
        int knobX = x + (on ? SWITCH_WIDTH / 2 + 5 : SWITCH_WIDTH / 2 - 12);
        g.fill(knobX, y + 3, knobX + 8, y + SWITCH_HEIGHT - 3, GuiTheme.chromeColor(0xFF3E4A50));
        g.fill(knobX + 1, y + 3, knobX + 8, y + SWITCH_HEIGHT - 4, 0xFFB2BFC5);
        g.fill(knobX + 1, y + 3, knobX + 7, y + 4, 0xFFF2F5F4);
        g.fill(knobX + 1, y + 4, knobX + 2, y + SWITCH_HEIGHT - 5, 0xFFD3DDE0);
        g.fill(knobX + 3, y + 5, knobX + 6, y + 6, 0xFFD3DDE0);
    }

    static void drawMarked(GuiGraphicsExtractor g, int x, int y, int w, int h,
            boolean enabled, boolean hovered, int rgb) {
        // The inner frame shows rgb as given; only the outline and the fill go through the chrome colour.
        int outline = hovered && enabled ? ThemeAccent.hover() : GuiTheme.chromeColor(0xFF1A242B);
        frame(g, x, y, w, h, outline);
        frame(g, x + 1, y + 1, w - 2, h - 2, 0xFF000000 | rgb);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2,
                GuiTheme.chromeColor(enabled ? 0xFF69767E : 0xFF506066));
    }

    private static void border(GuiGraphicsExtractor g, int x, int y, int w, int h,
            boolean enabled, boolean hovered, boolean sunk) {
        int outline = hovered && enabled ? ThemeAccent.hover()
                : GuiTheme.chromeColor(0xFF1A242B);
        frame(g, x, y, w, h, outline);
        frame(g, x + 1, y + 1, w - 2, h - 2,
                GuiTheme.chromeColor(sunk ? 0xFF879399 : 0xFFE8EDEB));
    }

    /**
     * Top and bottom strips span the full width, while the side strips skip the corner rows. For h
     * = 14 the sides cover y+1 up to y+13.
     */
    private static void frame(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }
}
