// Stand-in for Minecraft's net.minecraft.client.renderer.RenderPipelines (client rendering), written from the mod's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    /**
     * Empty snippets with no shaders or vertex format, unlike Minecraft's, which set them.
     */
    public static final RenderPipeline.Snippet GUI_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet GUI_TEXTURED_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder(GUI_TEXTURED_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .build();

    private RenderPipelines() {
    }
}
