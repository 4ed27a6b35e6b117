/*
 * Draws a formed miner multiblock on the client in two phases. extractRenderState copies the block
 * entity's stage, facing, ports and merged light into a State, and advances a per-machine Spin
 * held in a WeakHashMap. submit then reads only that State to draw the casing, the ports and,
 * while moving, the rotating assemblies. A Spin is created only while the stage is processing. It
 * ramps its speed toward a target set by load stage and rate, and when processing stops it brakes
 * onto the next multiple of 90 degrees. models() lists every part and stage identifier so each can
 * be registered through ModelRendering before it is drawn.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import prisaro.PrisaRo;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerVisualStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Renders the formed miner: the static casing, the ports and, while it moves, the spinning
 * outer and inner assemblies plus the breathing energy core.
 *
 * <p>The spin ramps up to a speed set by the load stage and the configured rate, and brakes to
 * rest on a 90-degree step once processing stops. */
public class MinerRenderer implements BlockEntityRenderer<MinerControllerBlockEntity, MinerRenderer.State> {

    /**
     * Model folder names; submit draws "states" as the casing at rest and "body" while moving.
     */
    private static final String[] PARTS = {"states", "body", "outer", "inner", "energy"};
    /**
     * Speed multiplier indexed by Spin.stage, which updateStage keeps in 1..5; stage 3, for
     * example, spins at 1.5 times the base speed.
     */
    private static final float[] STAGE_SPEED = { 0F, 1F, 1.25F, 1.5F, 1.75F, 2F };
    /**
     * Load-fraction margin past a stage boundary before the stage changes, so going from stage 1
     * to 2 needs a load above 0.23.
     */
    private static final double HYSTERESIS = 0.03;
    /**
     * Base spin speed in degrees per tick; it also scales ramp times and the intensity used for
     * tilt and breathing.
     */
    private static final float DEGREES_PER_TICK = 2.25F;
    /** Pivot of the moving assemblies, relative to the multiblock origin. */
    private static final Vec PIVOT = new Vec(0.5, 1.5625, 0.5);
    /** Per-machine spin state; weak keys drop machines that are gone from the client. */
    private final Map<MinerControllerBlockEntity, Spin> spins = new WeakHashMap<>();

    public MinerRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Every model resource the renderer can draw, for registration. */
    public static List<Identifier> models() {
        // Part-major order with every stage per part, so the list holds PARTS.length times the
        // number of stages.
        var out = new ArrayList<Identifier>();
        for (var part : PARTS) {
            for (var stage : MinerVisualStage.values()) {
                out.add(model(part, stage));
            }
        }
        return out;
    }

    private static Identifier model(String part, MinerVisualStage stage) {
        return PrisaRo.id("block/dimensional_flux_miner/" + part + "/" + stage.key());
    }

    @Override
    public MinerRenderer.State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            MinerControllerBlockEntity blockEntity,
            MinerRenderer.State state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(
                blockEntity, state, partialTick, cameraPosition, breakProgress);
        // A null level also counts as unformed, because later steps read light and game time from
        // it.
        state.formed = blockEntity.formed() && blockEntity.getLevel() != null;
        if (!state.formed) {
            return;
        }

        // Light sampled at the controller by the superclass call above.
        int light = state.lightCoords;
        var stage = blockEntity.visualStage();
        var front = blockEntity.clientFront();
        var core = blockEntity.corePos();
        state.stage = stage;
        state.front = front;
        // Offset from the controller to the block under the core; submit translates by it, so
        // every model is drawn from that point.
        state.origin = core.below().subtract(blockEntity.getBlockPos());
        // The whole multiblock uses the brightest of the anchor, core and front samples.
        int coreLight = LightCoordsUtil.getLightCoords(blockEntity.getLevel(), core);
        int frontLight = LightCoordsUtil.getLightCoords(
                blockEntity.getLevel(), blockEntity.getBlockPos().relative(front));
        // Block and sky light are maxed separately, so an anchor at block 15, sky 0 and a front at
        // block 0, sky 15 give 15/15.
        state.fullLight = LightCoordsUtil.pack(
                Math.max(LightCoordsUtil.block(light), Math.max(LightCoordsUtil.block(coreLight),
                        LightCoordsUtil.block(frontLight))),
                Math.max(LightCoordsUtil.sky(light), Math.max(LightCoordsUtil.sky(coreLight),
                        LightCoordsUtil.sky(frontLight))));

        state.portLooks = blockEntity.portLooks();
        state.nodeColors = blockEntity.nodeColors();

        // A spin exists only once processing starts; an existing one keeps running after
        // processing ends so the machine can brake instead of freezing.
        var spin = spins.get(blockEntity);
        if (stage.processing() && spin == null) {
            spin = new Spin();
            spins.put(blockEntity, spin);
        }
        state.moving = false;
        if (spin != null) {
            // Adding the partial tick lets the angle advance smoothly between ticks.
            double now = blockEntity.getLevel().getGameTime() + (double) partialTick;
            double wanted = 0.0;
            if (stage.processing()) {
                spin.updateStage(blockEntity.loadPercent() / 100.0);
                // For example stage 2 wants 2.25 × 1.25 = 2.8125 degrees per tick, times the rate
                // factor.
                wanted = DEGREES_PER_TICK * STAGE_SPEED[spin.stage]
                        * MinerVisualStage.rateSpeed(blockEntity.rate());
            }
            spin.advance(wanted, now);
            // The spin is dropped only when stopped on a multiple of 360; one stopped on 90, 180
            // or 270 stays and is still drawn as moving at that angle.
            if (!stage.processing() && spin.atRestPose()) {
                spins.remove(blockEntity);
            } else {
                state.moving = true;
            }
        }
        if (state.moving) {
            state.angle = (float) (spin.angle % 360.0);
            float seconds = (blockEntity.getLevel().getGameTime()
                    - blockEntity.animationStartTick() + partialTick) / 20.0F;
            // Blends the breathing scale with 1 by spin intensity, so a slow spin barely pulses
            // and full speed pulses fully.
            state.scale = 1.0F + (breathing(seconds) - 1.0F) * spin.intensity();
            state.tilt = spin.tilt();
        }
    }

    @Override
    public void submit(
            MinerRenderer.State state,
            PoseStack pose,
            SubmitNodeCollector collector,
            CameraRenderState camera) {
        if (!state.formed) {
            return;
        }
        var stage = state.stage;
        var front = state.front;
        int fullLight = state.fullLight;
        int overlay = OverlayTexture.NO_OVERLAY;

        pose.pushPose();
        pose.translate(state.origin.getX(), state.origin.getY(), state.origin.getZ());
        // --- static casing, rotated to the facing ---
        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Rotates the casing about the block centre in X and Z, using the negated block-state Y
        // angle.
        pose.rotate(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(front)));
        pose.translate(-0.5, 0, -0.5);
        ModelRendering.render(pose, collector, ModelRendering.model(model(state.moving ? "body" : "states", stage)),
                fullLight, overlay);
        pose.popPose();
        // --- ports ---
        MinerPortRenderer.render(pose, collector, state.portLooks, state.nodeColors, front, fullLight);
        // --- the assemblies, posed for the facing ---
        if (state.moving) {
            float angle = state.angle;
            float tilt = state.tilt;
            pose.pushPose();
            pose.translate(PIVOT.x, PIVOT.y, PIVOT.z);
            // Facing uses movingPoseY, whose table differs from the casing's; for EAST the
            // assemblies turn +90 while the casing turns -90.
            pose.rotate(Axis.YP.rotationDegrees(movingPoseY(front)));
            // The tilt factor scales the X and Z tilt, so at rest the assemblies sit upright.
            renderMoving(pose, collector, model("outer", stage), 35 * tilt, angle, 20 * tilt, 1, fullLight, overlay);
            // The inner assembly turns opposite to the outer one and twice as fast.
            renderMoving(pose, collector, model("inner", stage), -25 * tilt, -2 * angle, 45 * tilt, 1, fullLight, overlay);
            // The energy field is only drawn for stages that have a core.
            if (stage.hasCore()) {
                // The energy field shares the inner pose and alone gets the breathing scale.
                renderMoving(pose, collector, model("energy", stage), -25 * tilt, -2 * angle, 45 * tilt, state.scale, fullLight, overlay);
            }
            pose.popPose();
        }
        pose.popPose();
    }

    private static void renderMoving(
            PoseStack pose,
            SubmitNodeCollector collector,
            net.minecraft.resources.Identifier model,
            float rx,
            float ry,
            float rz,
            float scale,
            int light,
            int overlay) {
        // Each rotate multiplies on the right, so vertices are scaled first, then turned about X,
        // then Y, then Z.
        pose.pushPose();
        pose.rotate(Axis.ZP.rotationDegrees(rz));
        pose.rotate(Axis.YP.rotationDegrees(ry));
        pose.rotate(Axis.XP.rotationDegrees(rx));
        pose.scale(scale, scale, scale);
        ModelRendering.render(pose, collector, ModelRendering.model(model), light, overlay);
        pose.popPose();
    }

    /** Core heartbeat: a scale between 0.9375 and 1.125 with a four-second period. */
    static float breathing(float seconds) {
        // A full sine turn every 4 seconds: at 1 s, s = 1 gives 1 + 2/16 = 1.125, and at 3 s, s =
        // -1 gives 1 - 1/16 = 0.9375.
        double s = Math.sin(Math.toRadians(seconds * 90.0));
        return (float) (1.0 + (1.5 * s + 0.5 * s * s) / 16.0);
    }

    private static float movingPoseY(Direction front) {
        return switch (front) {
            case EAST -> 90;
            case SOUTH -> 0;
            case WEST -> -90;
            case NORTH -> 180;
            // Vertical facings fall back to the SOUTH pose.
            default -> 0;
        };
    }

    @Override
    public AABB getRenderBoundingBox(MinerControllerBlockEntity blockEntity) {
        // The spinning casing reaches past its origin; see the controller's render bounds.
        return blockEntity.renderBounds();
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    private record Vec(double x, double y, double z) {
    }

    /** Spin of one machine: ramps toward the wanted speed and, once that drops to zero, brakes
     * so that it comes to rest on a multiple of 90 degrees. */
    private static final class Spin {
        private static final double RAMP_MIN_TICKS = 15.0;
        private static final double RAMP_MAX_TICKS = 40.0;
        private static final double START_MIN_TICKS = 40.0;
        private static final double START_MAX_TICKS = 110.0;
        private static final double STOP_MIN_TICKS = 30.0;
        private static final double STOP_MAX_TICKS = 70.0;
        private static final int GENTLEST_RATE = 6;
        private static final double ALIGNED_STEP = 90.0;

        /**
         * Load stage in 1..5, kept by updateStage; it picks the speed multiplier.
         */
        int stage = 1;
        double angle;
        double speed;
        double target;
        double acceleration;
        /**
         * NaN means not braking; a number is the angle the brake will stop on.
         */
        double restAngle = Double.NaN;
        /** Speed cap while braking toward the rest angle. */
        double cruise;
        /**
         * NaN until the first advance, which therefore moves with a zero step.
         */
        double lastTime = Double.NaN;

        void advance(double wanted, double now) {
            // The elapsed step is capped at 20 ticks so a pause does not jump the animation,
            // while `lastTime` still tracks the game time.
            double dt = Double.isNaN(lastTime) ? 0 : Math.max(0, Math.min(20, now - lastTime));
            lastTime = now;
            if (wanted > 0) {
                restAngle = Double.NaN;
                // The acceleration is recomputed when the target changes, or when none has been
                // set yet and speed differs from the target, as on the first call.
                if (Math.abs(wanted - target) > 1e-6 || acceleration == 0
                        && speed != wanted) {
                    target = wanted;
                    double change = Math.abs(wanted - speed);
                    // From near rest, below 0.5625 degrees per tick, the slower start ramp is
                    // used, capped by the gentlest rate's start acceleration; from 0 to 2.25 this
                    // gives 2.25 / 40 = 0.05625 per tick.
                    if (speed < DEGREES_PER_TICK / 4.0 && wanted > speed) {
                        acceleration = Math.min(
                                startAcceleration(change),
                                startAcceleration(gentlestSpeed()));
                    } else {
                        // Between speeds, a change of 2.25 ramps over 15 + 10 = 25 ticks, so
                        // acceleration is 0.09.
                        double rampTicks = Mth.clamp(RAMP_MIN_TICKS
                                + 10.0 * change / DEGREES_PER_TICK,
                                RAMP_MIN_TICKS, RAMP_MAX_TICKS);
                        acceleration = change / rampTicks;
                    }
                }
                speed = speed < target
                        ? Math.min(target, speed + acceleration * dt)
                        : Math.max(target, speed - acceleration * dt);
                angle = (angle + speed * dt) % 360.0;
                return;
            }
            // Already stopped and not braking, so nothing changes.
            if (speed == 0 && Double.isNaN(restAngle)) {
                return;
            }
            if (Double.isNaN(restAngle)) {
                target = 0.0;
                // The cruise speed is at least the base speed, so a slow spin can speed back up to
                // it while braking.
                cruise = Math.max(speed, DEGREES_PER_TICK);
                acceleration = Math.min(
                        stopAcceleration(cruise),
                        stopAcceleration(Math.max(gentlestSpeed(), DEGREES_PER_TICK)));
                // Braking distance v²/2a. With cruise 2.25 and acceleration 0.075 this is 33.75
                // degrees, so from angle 100 the rest angle is ceil(133.751 / 90) × 90 = 180.
                double braking = cruise * cruise / (2.0 * acceleration);
                restAngle = Math.ceil((angle + braking + 1.0E-3) / ALIGNED_STEP) * ALIGNED_STEP;
            }

            double remaining = restAngle - angle;
            // The speed follows sqrt(2·a·remaining), capped at cruise, so it reaches zero exactly
            // at the rest angle.
            double wantedSpeed = Math.min(cruise, Math.sqrt(2.0 * acceleration * Math.max(0, remaining)));
            speed = speed < wantedSpeed
                    ? Math.min(wantedSpeed, speed + acceleration * dt)
                    : wantedSpeed;
            double step = speed * dt;
            // Snaps onto the rest angle when it is already within 0.001 or this step would
            // overshoot it.
            if (remaining <= 1.0E-3 || step >= remaining) {
                angle = restAngle % 360.0;
                speed = 0.0;
                restAngle = Double.NaN;
                return;
            }
            angle += step;
        }

        private double gentlestSpeed() {
            return DEGREES_PER_TICK * STAGE_SPEED[stage]
                    * MinerVisualStage.rateSpeed(GENTLEST_RATE);
        }

        private static double startAcceleration(double speed) {
            // For example 4.5 degrees per tick takes 40 + 10 = 50 ticks; the clamp keeps it within
            // 40 to 110 ticks.
            double ticks = Mth.clamp(START_MIN_TICKS + 10.0
                    * (speed / DEGREES_PER_TICK - 1.0),
                    START_MIN_TICKS, START_MAX_TICKS);
            return speed / ticks;
        }

        private static double stopAcceleration(double speed) {
            double ticks = Mth.clamp(STOP_MIN_TICKS + 10.0 * speed / DEGREES_PER_TICK,
                    STOP_MIN_TICKS, STOP_MAX_TICKS);
            // The floor 2.25 / 30 = 0.075 per tick stops a slow spin from braking too gently; 2.25
            // would otherwise give 2.25 / 40.
            return Math.max(speed / ticks, DEGREES_PER_TICK / 30.0);
        }

        boolean atRestPose() {
            // Normalises the angle into [0, 360) before the check.
            double a = (angle % 360.0 + 360.0) % 360.0;
            return speed == 0 && Double.isNaN(restAngle) && (a < 1.0e-3 || a > 360.0 - 1.0e-3);
        }

        float intensity() {
            // Fraction of the base spin speed, capped at 1.
            return (float) Math.min(1.0, speed / DEGREES_PER_TICK);
        }

        float tilt() {
            // Smoothstep of the intensity.
            float s = intensity();
            // For example an intensity of 0.5 gives 0.5 and 0.25 gives 0.15625, easing the tilt at
            // both ends.
            return s * s * (3 - 2 * s);
        }

        void updateStage(double load) {
            // Load fraction to stage: ceil(load / 0.2), capped at 5, so 0.45 maps to 3 and zero or
            // negative load maps to 1.
            int wanted = load <= 0 ? 1 : Math.min(5, (int) Math.ceil(load / 0.2));
            // Going up from stage 2 needs a load above 0.43; going down from stage 3 needs one
            // below 0.37.
            if (wanted > stage && load > stage * 0.2 + HYSTERESIS) {
                stage = wanted;
            } else if (wanted < stage && load < (stage - 1) * 0.2 - HYSTERESIS) {
                stage = Math.max(1, wanted);
            }
        }
    }

    /**
     * Filled by extractRenderState and read by submit; when the machine is unformed only formed is
     * set, and submit returns early.
     */
    public static class State extends BlockEntityRenderState {
        boolean formed;
        MinerVisualStage stage = MinerVisualStage.NO_ENERGY;
        Direction front = Direction.SOUTH;
        BlockPos origin = BlockPos.ZERO;
        int fullLight;
        boolean moving;
        float angle;
        float scale = 1;
        float tilt;
        int portLooks;
        int[] nodeColors = new int[0];
    }
}
