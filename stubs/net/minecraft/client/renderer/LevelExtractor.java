// Stand-in for Minecraft's level renderer, the client's levelExtractor (client rendering; draws nothing), written from the mod's callers.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the 16-block sections marked dirty (to be meshed and tinted again); the stand-in draws
 * nothing, so they wait until the renderer's part takes them. Each frame runs the block-entity
 * renderers over the level's block entities near the camera; what they submit is kept for the
 * frame and not drawn.
 */
public class LevelExtractor {
    /** How far from the camera block entities are drawn (a renderer's default view distance). */
    private static final double VIEW_DISTANCE = 64.0;
    private final Set<BlockPos> dirtySections = new HashSet<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();
    private final SubmitNodeStorage submissions = new SubmitNodeStorage();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX >> 4; x <= maxX >> 4; x++) {
            for (int y = minY >> 4; y <= maxY >> 4; y++) {
                for (int z = minZ >> 4; z <= maxZ >> 4; z++) dirtySections.add(new BlockPos(x, y, z));
            }
        }
    }

    /** The sections (in section coordinates) marked dirty since the last call, as a frame takes them to rebuild them. */
    public Set<BlockPos> takeDirtySections() {
        Set<BlockPos> taken = Set.copyOf(dirtySections);
        dirtySections.clear();
        return taken;
    }

    /** Makes the block-entity renderers from the registered providers, as the client's resource load does. */
    public void createBlockEntityRenderers(Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> providers) {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(new ItemModelResolver());
        blockEntityRenderers.clear();
        providers.forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(context)));
    }

    /**
     * One frame of the level's block entities near the camera: each one with a renderer has its
     * state extracted, then submitted, posed relative to the camera.
     */
    public void extractBlockEntities(Level level, Vec3 camera, float partialTick) {
        submissions.clear();
        PoseStack pose = new PoseStack();
        CameraRenderState cameraState = new CameraRenderState();
        for (BlockEntity blockEntity : level.getBlockEntities()) {
            BlockEntityRenderer<?, ?> renderer = blockEntityRenderers.get(blockEntity.getType());
            BlockPos pos = blockEntity.getBlockPos();
            if (renderer == null || Vec3.atCenterOf(pos).distanceToSqr(camera) > VIEW_DISTANCE * VIEW_DISTANCE) continue;
            pose.pushPose();
            pose.translate(pos.getX() - camera.x(), pos.getY() - camera.y(), pos.getZ() - camera.z());
            extractAndSubmit(renderer, blockEntity, partialTick, camera, pose, cameraState);
            pose.popPose();
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity, S extends BlockEntityRenderState> void extractAndSubmit(BlockEntityRenderer<T, S> renderer,
            BlockEntity blockEntity, float partialTick, Vec3 camera, PoseStack pose, CameraRenderState cameraState) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) blockEntity, state, partialTick, camera, null);
        renderer.submit(state, pose, submissions, cameraState);
    }

    /** The block models the block-entity renderers submitted in the last frame (kept, not drawn). */
    public List<BlockStateModelPart> submittedModels() {
        return submissions.blockModels().stream().flatMap(model -> model.parts().stream()).toList();
    }
}
