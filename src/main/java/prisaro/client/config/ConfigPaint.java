package prisaro.client.config;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import prisaro.PrisaRo;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Draws the configuration screen. Rectangles go through the mod's own copy of the gui pipeline,
 * so mods that restyle vanilla's gui pipelines (dark modes) leave the config screen as designed.
 */
public final class ConfigPaint {
    /** The plain coloured-quad gui pipeline under the mod's own name. */
    private static final RenderPipeline FILL = RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
            .withLocation(PrisaRo.id("pipeline/config_fill"))
            .build();

    private ConfigPaint() { }

    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(FILL);
    }

    public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int argb) {
        g.fill(FILL, x1, y1, x2, y2, argb);
    }

    public static void text(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int argb, boolean shadow) {
        g.text(font, text, x, y, argb, shadow);
    }

    public static void text(GuiGraphicsExtractor g, Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        g.text(font, text, x, y, argb, shadow);
    }

    /**
     * Left-aligned text that, when wider than {@code width}, pans back and forth within a scissor
     * clip (the same motion as the machine screens' scrolling labels).
     */
    public static void scrollingText(GuiGraphicsExtractor g, Font font, String text, int x, int y, int width, int argb) {
        int overflow = font.width(text) - width;
        if (overflow <= 0) {
            g.text(font, text, x, y, argb, false);
            return;
        }
        double seconds = Util.getMillis() / 1000.0;
        // At least 3 s per sweep, otherwise 0.5 s per overflowing pixel; the eased phase rests at
        // both ends before panning back.
        double period = Math.max(overflow * 0.5, 3.0);
        double phase = Math.sin(Math.PI / 2 * Math.cos(2 * Math.PI * seconds / period)) / 2.0 + 0.5;
        int offset = (int) Math.round(Mth.lerp(phase, 0.0, overflow));
        // The clip extends one pixel above and below the line.
        g.enableScissor(x, y - 1, x + width, y + font.lineHeight + 1);
        g.text(font, text, x - offset, y, argb, false);
        g.disableScissor();
    }
}
