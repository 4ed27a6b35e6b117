package prisaro.client.screen;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import prisaro.PrisaRo;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * The render pipeline used to draw icons in their accent colour.
 */
public final class IconPalette {
    /** The textured GUI pipeline with the {@code core/icon_palette} fragment shader. */
    public static final RenderPipeline PIPELINE = RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
            .withLocation(PrisaRo.id("pipeline/icon_palette"))
            .withFragmentShader(PrisaRo.id("core/icon_palette"))
            .build();

    /**
     * Holds only the shared pipeline and cannot be instantiated.
     */
    private IconPalette() {}

    /** The pipeline for icons; the same for every colour. */
    static RenderPipeline pipeline(final IconColor color) {
        return PIPELINE;
    }

    /** The pipeline for a tab's accent glyph; the same for every colour. */
    static RenderPipeline accent(final IconColor color) {
        return PIPELINE;
    }

    /** The flat colour for {@link #accent}: the colour's icon tint. */
    static int accentColor(final IconColor color) {
        // Always opaque: the BLUE and PURPLE tints are literals with full alpha, and CUSTOM's
        // alpha is forced.
        return color.iconTint();
    }
}
