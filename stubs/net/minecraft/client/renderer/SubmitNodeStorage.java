// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage (client rendering; draws nothing), written for the stand-in client's frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Keeps the block models that renderers submit in one frame, with their tints (not drawn); other geometry is dropped. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /** One block model submitted: its parts and the colour of each tint index. */
    public record BlockModelSubmit(List<BlockStateModelPart> parts, int[] tints) {
    }

    private final List<BlockModelSubmit> blockModels = new ArrayList<>();

    @Override
    public void submitMultiLayerBlockModel(PoseStack pose, List<BlockStateModelPart> parts, boolean translucent, int[] tints,
            int lightCoords, int overlayCoords, int outlineColor) {
        blockModels.add(new BlockModelSubmit(List.copyOf(parts), tints));
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType renderType, int argb, float lineWidth,
            boolean throughWalls) {
    }

    public List<BlockModelSubmit> blockModels() {
        return List.copyOf(blockModels);
    }

    public void clear() {
        blockModels.clear();
    }
}
