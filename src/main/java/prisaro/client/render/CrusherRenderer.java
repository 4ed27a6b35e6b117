/*
 * Draws two roller models on an active crusher block. extractRenderState captures the active flag,
 * a game-time-based angle and the facing. submit then turns the frame to that facing about the
 * block centre and spins each roller about its own pivot. No models are submitted while inactive.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import prisaro.PrisaRo;
import prisaro.content.MachineState;
import prisaro.crusher.MechanicalCrusherBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Spins the grinding rollers only while the crusher is active. The angle derives from
 * the world's game time; partial ticks smooth between ticks.
 */
public class CrusherRenderer implements BlockEntityRenderer<MechanicalCrusherBlockEntity, CrusherRenderer.State> {

    public static final Identifier ROLLER_LEFT = PrisaRo.id("block/mechanical_crusher/roller_left");
    public static final Identifier ROLLER_RIGHT = PrisaRo.id("block/mechanical_crusher/roller_right");
    /**
     * 40 ticks at 9 degrees gives exactly 360 degrees, which is why game time is taken modulo 40.
     */
    private static final float DEGREES_PER_TICK = 9.0F;

    public CrusherRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static class State extends BlockEntityRenderState {
        boolean active;
        float angle;
        Direction facing = Direction.NORTH;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MechanicalCrusherBlockEntity be, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPosition, breakProgress);
        // A missing level counts as inactive, which also keeps the getGameTime call below from
        // running without a level.
        state.active = be.getLevel() != null && be.machineState() == MachineState.ACTIVE;
        // A full turn every 2 seconds while active; frozen rollers otherwise.
        state.angle = state.active
                ? (be.getLevel().getGameTime() % 40 + partialTick) * DEGREES_PER_TICK : 0;
        // Facing is captured even when inactive, since state objects are reused between frames.
        state.facing = be.facing();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn when inactive, so this renderer shows no rollers then.
        if (!state.active) {
            return;
        }
        pose.pushPose();
        // Rotation about the vertical axis is done around the block centre so the block's
        // footprint stays in place.
        pose.translate(0.5, 0, 0.5);
        pose.rotate(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(state.facing)));
        pose.translate(-0.5, 0, -0.5);

        // The rollers counter-rotate.
        roller(pose, collector, ROLLER_LEFT, 5.375, -state.angle, state.lightCoords);
        // Pivots are in sixteenths of a block. At game time 45 with a partial tick of 0.5, the
        // angle is 5.5 * 9 = 49.5, giving the left roller -49.5 degrees and the right one 139.5.
        roller(pose, collector, ROLLER_RIGHT, 10.625, state.angle + 90, state.lightCoords);
        pose.popPose();
    }

    private static void roller(PoseStack pose, SubmitNodeCollector collector, Identifier model,
                               double pivotX, float degrees, int light) {
        pose.pushPose();
        // The pivot height is 10.375/16, and the Z rotation spins the roller about the axis
        // running front to back in the turned frame.
        pose.translate(pivotX / 16, 10.375 / 16, 0.5);
        pose.rotate(Axis.ZP.rotationDegrees(degrees));
        ModelRendering.render(pose, collector, ModelRendering.model(model),
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
