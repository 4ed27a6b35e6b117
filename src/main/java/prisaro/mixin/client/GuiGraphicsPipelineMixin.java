/*
 * Rewrites the RenderPipeline argument of two GuiGraphicsExtractor draw methods, one for textured
 * regions and one for sprites, before either body runs. GuiTheme.pipeline receives the incoming
 * pipeline and its return value becomes the pipeline the draw actually uses.
 */
package prisaro.mixin.client;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import prisaro.client.screen.GuiTheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Gives the textured gui quads drawn inside machine-screen chrome the themed pipeline (see {@link GuiTheme#pipeline}). */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsPipelineMixin {

    /**
     * With argsOnly at HEAD, the handler replaces the RenderPipeline parameter itself, so the
     * whole method body sees the new value; each descriptor string must match its target signature
     * exactly or the mixin finds nothing to modify.
     */
    @ModifyVariable(method = {
            "blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V",
            "blitSprite(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"},
            at = @At("HEAD"), argsOnly = true)
    private RenderPipeline prisaro$themedPipeline(RenderPipeline pipeline) {
        return GuiTheme.pipeline(pipeline);
    }
}
