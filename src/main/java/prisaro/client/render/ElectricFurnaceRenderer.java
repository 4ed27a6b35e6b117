/*
 * Draws up to three of the furnace's chamber items as small item models placed along the block's
 * depth. extractRenderState resolves item models for the first three stacks into a reused state.
 * submit places them at markers defined for a north-facing block, rotated to the real facing.
 * Items that use block lighting are stretched in depth to reach the next marker.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import prisaro.furnace.ElectricFurnaceBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders up to three chamber items as scaled in-block items at fixed markers,
 * rotated with the block's facing.
 */
public class ElectricFurnaceRenderer
        implements BlockEntityRenderer<ElectricFurnaceBlockEntity, ElectricFurnaceRenderer.State> {

    /**
     * Markers step 0.1875 along Z from front to back in north-facing space.
     */
    private static final Vec3 FRONT = new Vec3(0.390625, 0.5625, 0.28125);
    private static final Vec3 MIDDLE = new Vec3(0.5, 0.5625, 0.46875);
    private static final Vec3 BACK = new Vec3(0.609375, 0.5625, 0.65625);
    private static final float SCALE_XY = 0.21875f;
    private static final float SCALE_Z = 0.0625f;
    /**
     * Leaves a small gap so stretched neighbours do not touch.
     */
    private static final float TOUCH_GAP = 0.002f;
    private final ItemModelResolver itemModelResolver;

    public ElectricFurnaceRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    public static class State extends BlockEntityRenderState {
        final List<ItemStackRenderState> items = new ArrayList<>();
        Direction facing = Direction.NORTH;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(ElectricFurnaceBlockEntity be, State state, float partialTicks,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, breakProgress);
        state.facing = be.facing();
        // The state object is reused between frames, so the old items are cleared before
        // refilling.
        state.items.clear();
        List<ItemStack> chamber = be.chamber();
        // At most three stacks are shown; any further ones are ignored.
        for (int i = 0; i < chamber.size() && i < 3; i++) {
            ItemStackRenderState item = new ItemStackRenderState();
            itemModelResolver.updateForTopItem(item, chamber.get(i), ItemDisplayContext.NONE,
                    be.getLevel(), null, (int) be.getBlockPos().asLong() + i);
            state.items.add(item);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        List<ItemStackRenderState> chamber = state.items;
        if (chamber.isEmpty()) {
            return;
        }
        // A single item sits centred; two fill the front and middle markers.
        List<Vec3> markers = switch (chamber.size()) {
            case 1 -> List.of(MIDDLE);
            case 2 -> List.of(FRONT, MIDDLE);
            default -> List.of(FRONT, MIDDLE, BACK);
        };
        Direction facing = state.facing;
        int count = Math.min(markers.size(), chamber.size());
        for (int i = 0; i < count; i++) {
            ItemStackRenderState item = chamber.get(i);
            Vec3 p = transform(markers.get(i), facing);
            // Block-lit items stretch in depth up to the next marker; others keep the flat depth.
            float depth = SCALE_Z;
            if (i + 1 < count && item.usesBlockLight()) {
                // Example: from FRONT to MIDDLE, 0.46875 - 0.28125 - 0.002 = 0.1855 depth instead
                // of 0.0625. The last item always keeps the flat depth.
                depth = (float) (markers.get(i + 1).z - markers.get(i).z) - TOUCH_GAP;
            }
            pose.pushPose();
            pose.translate(p.x, p.y, p.z);
            pose.rotate(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(facing)));
            // Shifts by half the extra depth along the turned Z axis, toward the next marker; with
            // the flat depth the shift is zero.
            pose.translate(0, 0, (depth - SCALE_Z) / 2);
            pose.scale(SCALE_XY, SCALE_XY, depth);
            item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    /** Rotates a unit-space marker from facing-north orientation to {@code facing}. */
    static Vec3 transform(Vec3 v, Direction facing) {
        // Example: for EAST, FRONT (0.390625, y, 0.28125) becomes (0.71875, y, 0.390625).
        return switch (facing) {
            case EAST -> new Vec3(1 - v.z, v.y, v.x);
            case SOUTH -> new Vec3(1 - v.x, v.y, 1 - v.z);
            case WEST -> new Vec3(v.z, v.y, 1 - v.x);
            default -> v;
        };
    }
}
