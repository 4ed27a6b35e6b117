/*
 * Draws the changing parts of the dimensional tank, for both the placed block and the item. Each
 * chamber gets a fluid box and a gauge strip whose heights scale with amount over capacity, plus a
 * top stripe where the layout has one. Three code bands appear on the front and lid. For blocks,
 * extractRenderState copies the block entity into State and submit rotates by facing; items enter
 * through submitItem without rotation. Both paths submit contents on the translucent block type
 * and, for a locked coded channel, a lock glyph on its own textured type.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import prisaro.PrisaRo;
import prisaro.tank.DimensionalTankBlockEntity;
import prisaro.tank.TankCode;
import prisaro.tank.TankKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

/**
 * Hand-drawn dimensional tank contents: fluid cores and gauges grow with their chamber's amount,
 * and the code is shown as colored bands on the front and the lid.
 *
 * <p>Coordinates are in block model space (0..16).
 */
public class TankRenderer implements BlockEntityRenderer<DimensionalTankBlockEntity, TankRenderer.State> {

    /**
     * Block-atlas sprite under every flat-colored face (gauges, stripes, code bands, locked
     * panels); each of those faces takes its color from the vertex color passed to face.
     */
    private static final Identifier SOLID = PrisaRo.id(
            "block/dimensional_tank/solid_white");

    /**
     * Stripe color for an empty chamber on a layout that has stripes.
     */
    private static final int EMPTY_STRIPE = 0xFF7A7A7A;
    /**
     * Band color used for all three bands when there is no code, which is the creative tank's
     * case.
     */
    private static final int NO_CODE = 0xFF2B2B2B;

    // Dark opaque panel drawn over the code bands while the channel is locked.
    private static final int LOCKED_PANEL = 0xFF15171F;

    // The channel-lock glyph overlay.
    private static final Identifier CHANNEL_LOCK = PrisaRo.id(
            "textures/gui/sprites/icon_white/lock.png");
    /**
     * Vertex color applied to the lock glyph texture.
     */
    private static final int LOCK_COLOR = 0xFFE5B34D;

    // Height of the code bands on the lid (model units).
    private static final float LID_CODE_Y = 16.02f;

    // Top of the fluid volume.
    private static final float LIQUID_TOP = 13.45f;
    /**
     * Inner glass bounds on x and z; the chamber volumes stay within them.
     */
    private static final float GLASS_MIN = 1.27f;
    private static final float GLASS_MAX = 14.73f;

    // The gauge's fluid rises from its bottom to its top.
    private static final float GAUGE_BOTTOM = 4.213889f;
    private static final float GAUGE_TOP = 12.436111f;

    /**
     * Height of the per-chamber stripes on the top face, used only by stripe.
     */
    private static final float STRIPE_Y = 15.999f;

    /**
     * volume is {x0, bottomY, z0, x1, fullY, z1}; gauge is {x0, bottomY, x1, fullY, z} for a
     * north-facing strip.
     */
    private record Chamber(float[] volume, float[] gauge) {}

    /**
     * code entries are {x0, y0, x1, y1, z} on the front, lidCode entries {x0, z0, x1, z1} at
     * LID_CODE_Y, stripes entries {x0, z0, x1, z1} at STRIPE_Y. code and lidCode need three
     * entries each, ordered so index 0 is the highest-x band and index 2 the lowest.
     */
    private record Layout(Chamber[] chambers, float[][] code, float[][] lidCode, float[][] stripes) {}

    /**
     * Used for every kind except DUAL: one chamber and no stripes, so an empty single tank shows
     * no stripe at all.
     */
    private static final Layout SINGLE = new Layout(
            new Chamber[] {new Chamber(
                    new float[] {GLASS_MIN, 2.5f, GLASS_MIN, GLASS_MAX, LIQUID_TOP, GLASS_MAX},
                    new float[] {12.8125f, GAUGE_BOTTOM, 13.154167f, GAUGE_TOP, 0.7385f})},
            new float[][] {{4.496875f, 3.0625f, 5.153125f, 4.6875f, 0.1885f},
                    {3.621875f, 3.0625f, 4.278125f, 4.6875f, 0.1885f},
                    {2.746875f, 3.0625f, 3.403125f, 4.6875f, 0.1885f}},
            new float[][] {{8.546875f, 7.1875f, 9.203125f, 8.8125f},
                    {7.671875f, 7.1875f, 8.328125f, 8.8125f},
                    {6.796875f, 7.1875f, 7.453125f, 8.8125f}},
            new float[0][]);

    /**
     * Two side-by-side chambers split between x 7.65 and 8.35, each with its own gauge and a top
     * stripe at the matching index.
     */
    private static final Layout DUAL = new Layout(
            new Chamber[] {
                    new Chamber(new float[] {GLASS_MIN, 2.5f, GLASS_MIN, 7.65f, LIQUID_TOP, GLASS_MAX},
                            new float[] {2.845833f, GAUGE_BOTTOM, 3.1875f, GAUGE_TOP, 0.7385f}),
                    new Chamber(new float[] {8.35f, 2.5f, GLASS_MIN, GLASS_MAX, LIQUID_TOP, GLASS_MAX},
                            new float[] {12.8125f, GAUGE_BOTTOM, 13.154167f, GAUGE_TOP, 0.7385f})},
            new float[][] {{8.546875f, 3.0625f, 9.203125f, 4.6875f, 0.2385f},
                    {7.671875f, 3.0625f, 8.328125f, 4.6875f, 0.2385f},
                    {6.796875f, 3.0625f, 7.453125f, 4.6875f, 0.2385f}},
            new float[][] {{8.46875f, 7.303571f, 9.03125f, 8.696429f},
                    {7.71875f, 7.303571f, 8.28125f, 8.696429f},
                    {6.96875f, 7.303571f, 7.53125f, 8.696429f}},
            new float[][] {{6.03125f, 6.59375f, 6.3125f, 9.40625f},
                    {9.6875f, 6.59375f, 9.96875f, 9.40625f}});

    @SuppressWarnings("unused") // required (context) signature; the tank needs no services
    public TankRenderer(BlockEntityRendererProvider.Context context) {}

    /** Holds copies: the submission outlives the extraction, so references must not be kept. */
    public static class State extends BlockEntityRenderState {
        /**
         * These defaults only hold until the first extraction fills the state.
         */
        TankKind kind = TankKind.SINGLE;
        Direction facing = Direction.NORTH;
        FluidStack[] chambers = new FluidStack[0];
        int capacity = 128_000;
        @Nullable TankCode code = TankCode.DEFAULT;
        boolean channelLocked;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DimensionalTankBlockEntity be, State state, float partialTicks,
            Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition,
                breakProgress);
        state.kind = be.kind();
        state.facing = be.facing();
        state.chambers = new FluidStack[be.kind().chambers()];
        for (int i = 0; i < state.chambers.length; i++) {
            state.chambers[i] = be.chamber(i).copy();
        }
        state.capacity = be.kind().capacity();
        // A null code makes contents draw NO_CODE bands and keeps the lock glyph off.
        state.code = be.kind().creative() ? null : be.code();
        state.channelLocked = be.channelLocked();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Every kind other than DUAL, CREATIVE included, uses the SINGLE layout.
        Layout layout = state.kind == TankKind.DUAL ? DUAL : SINGLE;
        int light = state.lightCoords;
        pose.pushPose();
        // Rotate around the block's vertical center axis by the facing's blockstate angle, then
        // scale so the 0..16 layout coordinates span one block.
        pose.translate(0.5f, 0f, 0.5f);
        pose.rotate(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(state.facing)));
        pose.translate(-0.5f, 0f, -0.5f);
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        collector.submitCustomGeometry(pose, RenderTypes.translucentMovingBlock(),
                (last, translucent) -> contents(last, translucent, layout, state.chambers,
                        state.capacity, state.code, state.channelLocked, light));
        // The glyph needs its own render type because it samples a standalone texture rather than
        // the block atlas. It is drawn only for a coded, locked channel.
        if (state.code != null && state.channelLocked) {
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucent(CHANNEL_LOCK),
                    (last, consumer) -> channelLocks(last, consumer, layout, light));
        }
        pose.popPose();
    }

    /** The item variant: no facing rotation, light comes from the caller. */
    public static void submitItem(TankKind kind, FluidStack[] chambers, @Nullable TankCode code,
            boolean locked, PoseStack pose, SubmitNodeCollector collector, int light) {
        Layout layout = kind == TankKind.DUAL ? DUAL : SINGLE;
        pose.pushPose();
        // Unlike submit, only the 1/16 scale is applied; the pose is used as the caller hands it.
        pose.scale(1 / 16f, 1 / 16f, 1 / 16f);
        collector.submitCustomGeometry(pose, RenderTypes.translucentMovingBlock(),
                (last, translucent) -> contents(last, translucent, layout, chambers, kind.capacity(),
                        code, locked, light));
        if (code != null && locked) {
            collector.submitCustomGeometry(pose, RenderTypes.entityTranslucent(CHANNEL_LOCK),
                    (last, consumer) -> channelLocks(last, consumer, layout, light));
        }
        pose.popPose();
    }

    private static void contents(PoseStack.Pose last, VertexConsumer translucent, Layout layout,
            FluidStack[] chambers, int capacity, @Nullable TankCode code, boolean channelLocked,
            int light) {
        TextureAtlasSprite solid = sprite(SOLID);
        for (int i = 0; i < layout.chambers().length; i++) {
            // A chambers array shorter than the layout leaves the extra chambers treated as empty.
            FluidStack stack = i < chambers.length ? chambers[i] : FluidStack.EMPTY;
            Chamber chamber = layout.chambers()[i];
            // Empty chambers draw no fluid or gauge, only the EMPTY_STRIPE stripe where the layout
            // has one.
            if (stack.isEmpty()) {
                if (i < layout.stripes().length) {
                    stripe(last, translucent, layout.stripes()[i], solid, EMPTY_STRIPE, light);
                }
                continue;
            }
            // The fill fraction is clamped to 0..1, so overfilled stacks stop at full; for
            // example, 64,000 of 128,000 gives 0.5.
            float fraction = Mth.clamp((float) stack.getAmount() / capacity, 0f, 1f);
            FluidModel fluid = Minecraft.getInstance().getModelManager().getFluidStateModelSet()
                    .get(stack.getFluid().defaultFluidState());
            TextureAtlasSprite still = fluid.stillMaterial().sprite();
            // Fluids without a tint source are drawn with opaque white, leaving the sprite
            // untinted.
            int color = fluid.fluidTintSource() != null
                    ? fluid.fluidTintSource().colorAsStack(stack)
                    : 0xFFFFFFFF;
            int fluidLight = fluidLight(stack, light);

            float[] v = chamber.volume();
            // Linear between bottom and full height: with fraction 0.5 in a volume from 2.5 to
            // LIQUID_TOP 13.45, the top is 2.5 + 0.5 × 10.95 = 7.975.
            float top = v[1] + fraction * (v[4] - v[1]);
            // Skips a zero-height box when the fraction is zero.
            if (top > v[1]) {
                box(last, translucent, v[0], v[1], v[2], v[3], top, v[5], still, color, fluidLight);
            }
            // Flat color for the gauge and stripe, derived from the fluid sprite and its tint.
            int flat = FluidColors.color(still, color);
            float[] g = chamber.gauge();
            // Same interpolation on the gauge: at 0.5 it reaches 4.213889 + 0.5 × 8.222222 ≈
            // 8.325.
            float gaugeTop = g[1] + fraction * (g[3] - g[1]);
            if (gaugeTop > g[1]) {
                // A single north-facing quad at the gauge's z, so both z arguments are g[4].
                face(last, translucent, Direction.NORTH, g[0], g[1], g[4], g[2], gaugeTop, g[4],
                        solid, flat, fluidLight);
            }
            if (i < layout.stripes().length) {
                stripe(last, translucent, layout.stripes()[i], solid, flat, fluidLight);
            }
        }
        // A locked coded channel skips the colored bands entirely: the panels are drawn and the
        // method returns.
        if (code != null && channelLocked) {
            // Locked channel: cover the code bands on front and lid with a dark panel.
            float[] first = layout.code()[0];
            float[] end = layout.code()[2];
            // px is a sixth of one band's width and py a sixteenth of its height; for SINGLE that
            // is 0.109375 and about 0.1016.
            float px = (first[2] - first[0]) / 6f;
            float py = (first[3] - first[1]) / 16f;
            // A slightly smaller z puts the panel in front of the bands on the north face, so the
            // two do not z-fight.
            float z = first[4] - 0.012f;
            // Two overlapping rectangles cover all three bands from end's left edge to first's
            // right edge. One adds a 4py margin above and below. The other is one px wider per
            // side with a 3py margin. Together they form a panel with stepped corners.
            face(last, translucent, Direction.NORTH, end[0], first[1] - 4f * py, z, first[2],
                    first[3] + 4f * py, z, solid, LOCKED_PANEL, light);
            face(last, translucent, Direction.NORTH, end[0] - px, first[1] - 3f * py, z,
                    first[2] + px, first[3] + 3f * py, z, solid, LOCKED_PANEL, light);
            float[] lidFirst = layout.lidCode()[0];
            float[] lidEnd = layout.lidCode()[2];
            px = (lidFirst[2] - lidFirst[0]) / 6f;
            py = (lidFirst[3] - lidFirst[1]) / 16f;
            // Above LID_CODE_Y (16.02), so the lid panel covers the lid bands.
            float y = 16.04f;
            face(last, translucent, Direction.UP, lidEnd[0], y, lidFirst[1] - 4f * py,
                    lidFirst[2], y, lidFirst[3] + 4f * py, solid, LOCKED_PANEL, light);
            face(last, translucent, Direction.UP, lidEnd[0] - px, y, lidFirst[1] - 3f * py,
                    lidFirst[2] + px, y, lidFirst[3] + 3f * py, solid, LOCKED_PANEL, light);
            return;
        }
        // Exactly three bands, each taking the code entry at its own index.
        for (int i = 0; i < 3; i++) {
            float[] f = layout.code()[i];
            // ORing in a full alpha byte makes the color returned for band i opaque.
            int color = code == null ? NO_CODE : 0xFF000000 | code.get(i).getTextureDiffuseColor();
            face(last, translucent, Direction.NORTH, f[0], f[1], f[4], f[2], f[3], f[4], solid,
                    color, light);
            float[] l = layout.lidCode()[i];
            face(last, translucent, Direction.UP, l[0], LID_CODE_Y, l[1], l[2], LID_CODE_Y, l[3],
                    solid, color, light);
        }
    }

    /** The lock glyph, centered over the locked panels on the front and the lid. */
    private static void channelLocks(PoseStack.Pose pose, VertexConsumer consumer, Layout layout,
            int light) {
        float[] first = layout.code()[0];
        float[] end = layout.code()[2];
        // Center of the panel: midway between the lowest band's left edge and the highest band's
        // right edge, and halfway up the band height.
        float x = (end[0] + first[2]) / 2f;
        float y = (first[1] + first[3]) / 2f;
        // Half the side of the square glyph, 0.625 of a band's height; for SINGLE that is 1.625 ×
        // 0.625 = 1.015625.
        float half = (first[3] - first[1]) * 0.625f;
        float z = first[4] - 0.014f; // just in front of the panel
        lockQuad(pose, consumer, new float[][] {{x + half, y + half, z}, {x + half, y - half, z},
                {x - half, y - half, z}, {x - half, y + half, z}}, Direction.NORTH, light);
        first = layout.lidCode()[0];
        end = layout.lidCode()[2];
        x = (end[0] + first[2]) / 2f;
        z = (first[1] + first[3]) / 2f;
        half = (first[3] - first[1]) * 0.625f;
        // 0.002 above the lid panel at 16.04, matching the offset used on the front.
        y = 16.042f;
        lockQuad(pose, consumer, new float[][] {{x + half, y, z + half}, {x + half, y, z - half},
                {x - half, y, z - half}, {x - half, y, z + half}}, Direction.UP, light);
    }

    private static void lockQuad(PoseStack.Pose pose, VertexConsumer consumer, float[][] corners,
            Direction normal, int light) {
        // Maps the whole texture 0..1 onto the quad rather than a sprite region, since the render
        // type binds the glyph texture directly. Corners 0 to 3 get uv (0,0), (0,1), (1,1) and
        // (1,0).
        for (int i = 0; i < 4; i++) {
            float[] p = corners[i];
            consumer.addVertex(pose, p[0], p[1], p[2])
                    .setColor(LOCK_COLOR)
                    .setUv(i < 2 ? 0 : 1, i == 0 || i == 3 ? 0 : 1)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
        }
    }

    private static void stripe(PoseStack.Pose pose, VertexConsumer consumer, float[] s,
            TextureAtlasSprite sprite, int color, int light) {
        face(pose, consumer, Direction.UP, s[0], STRIPE_Y, s[1], s[2], STRIPE_Y, s[3], sprite,
                color, light);
    }

    private static TextureAtlasSprite sprite(Identifier id) {
        // Looks up the sprite on the blocks atlas on every call; getAtlasOrThrow throws if that
        // atlas is not loaded.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(id);
    }

    /** The fluid's own light level raises the block light if brighter; sky light stays. */
    private static int fluidLight(FluidStack stack, int light) {
        // Example: block light 5, sky 15 and fluid level 12 pack to block 12, sky 15. A level of 0
        // or less returns light unchanged.
        int own = stack.getFluid().getFluidType().getLightLevel(stack);
        return own <= 0 ? light : LightCoordsUtil.pack(
                Math.max(LightCoordsUtil.block(light), own), LightCoordsUtil.sky(light));
    }

    private static void box(PoseStack.Pose pose, VertexConsumer consumer, float x0, float y0,
            float z0, float x1, float y1, float z1, TextureAtlasSprite sprite, int color,
            int light) {
        // All six faces, so the fluid box is closed on every side.
        for (Direction direction : Direction.values()) {
            face(pose, consumer, direction, x0, y0, z0, x1, y1, z1, sprite, color, light);
        }
    }

    /**
     * One face of the box given by its corners, with uvs at coordinate/16 on the sprite.
     */
    private static void face(PoseStack.Pose last, VertexConsumer consumer, Direction direction,
            float x0, float y0, float z0, float x1, float y1, float z1, TextureAtlasSprite sprite,
            int color, int light) {
        // Picks the four corners on the plane named by direction: y0 for DOWN, y1 for UP, z0 for
        // NORTH, z1 for SOUTH, x0 for WEST, x1 for EAST. Callers drawing a single flat face pass
        // equal values on that axis.
        float[][] corners = switch (direction) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        for (float[] c : corners) {
            // Horizontal faces map x/z to u/v; vertical faces run v down from y=16.
            float u;
            float v;
            // Example: a NORTH vertex at y 4 gets v = 12/16 of the sprite, and one at x 8 gets u =
            // 8/16.
            switch (direction.getAxis()) {
                case Y -> {
                    u = c[0];
                    v = c[2];
                }
                case Z -> {
                    u = c[0];
                    v = 16f - c[1];
                }
                default -> {
                    u = c[2];
                    v = 16f - c[1];
                }
            }
            consumer.addVertex(last, c[0], c[1], c[2])
                    .setColor(color)
                    .setUv(sprite.getU(u / 16f), sprite.getV(v / 16f))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(last, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
    }
}
