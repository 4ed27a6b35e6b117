package prisaro.client.screen;

import prisaro.PrisaRo;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/// A white sprite in the gui atlas, drawn through the icon colour's pipeline.
enum GuiIcon {
    AUTO_EJECT,
    AUTO_INJECT,
    CLEAR_SIDES,
    CLOSE,
    ENERGY,
    FILTER,
    FLUIDS,
    ITEMS(1),
    LOCK,
    LOCK_OPEN,
    MINUS,
    PLUS,
    POWER_OFF,
    POWER_ON,
    REDSTONE_LOW,
    REDSTONE_OFF,
    REDSTONE_ON,
    SETTINGS(1),
    SIDE_CONFIG,
    SMELTING,
    /// Drawn from its own sprite plus the accent-tinted terminal sprite.
    SMELTING_ALLOY,
    /// Drawn from its own sprite plus the right half of the terminal and the separation sprite,
    /// both accent-tinted.
    SMELTING_ALLOY_FURNACE,
    SORTING,
    STATS,
    UPGRADE(1);

    /**
     * Extra downward shift in screen pixels, added after centring and not scaled with the sprite;
     * ITEMS, SETTINGS and UPGRADE sit one pixel lower.
     */
    private final int nudgeY;

    GuiIcon() {
        this(0);
    }

    GuiIcon(int nudgeY) {
        this.nudgeY = nudgeY;
    }

    /**
     * The sprite path follows the constant's name, so renaming a constant needs a matching sprite,
     * e.g. SMELTING_ALLOY_FURNACE reads icon_white/smelting_alloy_furnace. Locale.ROOT keeps the
     * lower-casing the same in every locale.
     */
    private final Identifier sprite = PrisaRo.id("icon_white/" + name().toLowerCase(Locale.ROOT));

    private static final Identifier TERMINAL =
            PrisaRo.id("icon_white/smelting_alloy_terminal");
    private static final Identifier SEPARATION =
            PrisaRo.id("icon_white/smelting_alloy_furnace_separation");

    /// Draws the sprite centred in the given box.
    void drawCentered(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        drawCentered(g, x, y, w, h, false);
    }

    /// Draws the sprite centred in the given box, scaled down (never up) to fit it.
    void drawCentered(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.GUI).getSprite(this.sprite);
        int iw = sprite.contents().width();
        int ih = sprite.contents().height();
        // Capped at 1, so a large box never enlarges the sprite: a 16x16 sprite in a 12x20 box
        // gives min(0.75, 1.25) = 0.75, and in a 20x20 box it stays 1.
        float scale = Math.min(1f, Math.min((float) w / iw, (float) h / ih));

        g.pose().pushMatrix();
        // Centring uses the scaled size, e.g. w = 20, iw = 16, scale 1 puts the sprite at x + 2.
        g.pose().translate(
                x + (w - iw * scale) / 2f,
                y + nudgeY + (h - ih * scale) / 2f);
        g.pose().scale(scale, scale);
        IconColor color = GuiTheme.icons();
        // -1 is opaque white, so the base sprite keeps its own colours.
        int tint = -1;
        int highlight = IconPalette.accentColor(color);
        // The base sprite in white, then any accent-tinted overlays.
        g.blitSprite(IconPalette.pipeline(color), this.sprite, 0, 0, iw, ih, tint);
        if (this == SMELTING_ALLOY) {
            g.blitSprite(IconPalette.accent(color), TERMINAL, 0, 0, iw, ih, highlight);
        } else if (this == SMELTING_ALLOY_FURNACE) {
            // Only the right half of the terminal: iw - iw / 2 keeps the odd column, e.g. iw = 15
            // starts at 7 and spans 8.
            g.blitSprite(
                    IconPalette.accent(color),
                    TERMINAL,
                    iw,
                    ih,
                    iw / 2,
                    0,
                    iw / 2,
                    0,
                    iw - iw / 2,
                    ih,
                    highlight);
            g.blitSprite(IconPalette.accent(color), SEPARATION, 0, 0, iw, ih, highlight);
        }
        // Must pair with the push above; any return in between would leave the pose shifted for
        // later drawing.
        g.pose().popMatrix();
    }
}
