// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector (client rendering), written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Takes what a renderer submits for drawing. */
public interface SubmitNodeCollector {
    /**
     * Only these three submit methods are declared in this stub, while Minecraft's collector also
     * takes models, items, text and other submissions.
     */
    void submitMultiLayerBlockModel(PoseStack pose, List<BlockStateModelPart> parts, boolean translucent, int[] tints,
            int lightCoords, int overlayCoords, int outlineColor);

    void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer);

    void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int argb, float lineWidth,
            boolean throughWalls);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
