package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** A square colour sample inside a 1-pixel dark frame. */
final class ColorSwatch {
    private ColorSwatch() { }

    /** The alpha is forced opaque, so a 24-bit RGB and an ARGB colour draw alike. */
    static void draw(GuiGraphicsExtractor g, int x, int y, int size, int rgb) {
        g.fill(x, y, x + size, y + size, 0xFF1A1A1A);
        g.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF000000 | rgb);
    }
}
