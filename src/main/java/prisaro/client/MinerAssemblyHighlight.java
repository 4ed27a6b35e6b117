package prisaro.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import prisaro.miner.MinerLayout;
import prisaro.miner.MinerStructure;
import prisaro.network.MinerAssemblyPayload;
import prisaro.registry.DfmBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * World-space highlight of miner assembly: the server-pushed assembly plan, and a ghost preview
 * of the structure at the looked-at spot while a miner terminal is held.
 */
@EventBusSubscriber(modid = "prisaro", value = Dist.CLIENT)
public final class MinerAssemblyHighlight {

    /** RGB of the red wireframe around positions occupied by the wrong block. */
    private static final int OCCUPIED = 0xFF3B3B;

    /** Outlines are shrunk slightly inside the block bounds. */
    private static final double INSET = 0.02;

    /** Ghost opacity. */
    private static final float GHOST_ALPHA = 0.4f;

    /** Server-pushed assembly plan. */
    private static BlockPos terminal;
    private static List<MinerAssemblyPayload.Entry> entries = List.of();
    /** The level the sync arrived in: a dimension change invalidates every held position. */
    private static ClientLevel shownIn;

    private MinerAssemblyHighlight() {}

    /** Receives a server-pushed assembly plan. */
    public static void show(MinerAssemblyPayload payload) {
        terminal = payload.terminal();
        // Stores an immutable copy of the entries, so the plan no longer follows the payload's own
        // list. A null entry throws here.
        entries = List.copyOf(payload.entries());
        // Remembers the level the plan arrived in. collectHighlight drops the plan once the
        // client's level is a different object, for example after a dimension change.
        shownIn = Minecraft.getInstance().level;
    }

    private static void clear() {
        terminal = null;
        entries = List.of();
        shownIn = null;
    }

    /** One marked position: the state to draw and its ghost alpha (zero or less draws an outline). */
    private record Mark(BlockPos pos, BlockState state, float alpha) {}

    private static List<Mark> marks = List.of();
    /** The camera position this frame's marks were extracted against. */
    private static Vec3 camera = Vec3.ZERO;

    /**
     * Extract phase: collects the marks and camera position the submit phase draws.
     */
    @SubscribeEvent
    static void onExtract(ExtractLevelRenderStateEvent event) {
        // Reset every frame so an early return leaves nothing to draw, rather than last frame's
        // marks.
        marks = List.of();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            clear();
            return;
        }
        boolean holding = player.getMainHandItem().is(DfmBlocks.MINER_TERMINAL.get().asItem())
                || player.getOffhandItem().is(DfmBlocks.MINER_TERMINAL.get().asItem());
        if (entries.isEmpty() && !holding) {
            return;
        }
        // Captured here because onSubmit translates each mark against this position, not against
        // the live camera.
        camera = event.getCamera().position();

        List<Mark> found = new ArrayList<>();
        collectHighlight(level, found);
        // Preview marks are appended after the plan marks. A position in both gets drawn twice.
        if (holding && mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            collectHandPreview(level, player, hit, found);
        }
        // Published only once complete, so onSubmit sees either the old list or the full new one.
        marks = found;
    }

    /**
     * Submit phase: draws each extracted mark, translated relative to the extracted camera.
     */
    @SubscribeEvent
    static void onSubmit(SubmitCustomGeometryEvent event) {
        if (marks.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        for (Mark mark : marks) {
            pose.pushPose();
            pose.translate(
                    mark.pos().getX() - camera.x,
                    mark.pos().getY() - camera.y,
                    mark.pos().getZ() - camera.z);
            if (mark.alpha() <= 0f) {
                // The shape is a unit cube at the origin because the pose is already translated to
                // the mark. The top byte 0xE6 is the outline's alpha.
                collector.submitShapeOutline(pose, Shapes.create(new AABB(BlockPos.ZERO).deflate(INSET)),
                        RenderTypes.lines(), 0xE6000000 | OCCUPIED, 2.0f, true);
            } else {
                ghost(pose, collector, mark.state(), mark.alpha());
            }
            pose.popPose();
        }
    }

    /** Marks the missing parts of the server-pushed plan; clears it once the terminal is gone or nothing is missing. */
    private static void collectHighlight(ClientLevel level, List<Mark> found) {
        if (entries.isEmpty()) {
            return;
        }
        // The plan is kept only while the level matches the one it arrived in and the terminal
        // block still stands.
        if (level != shownIn || !level.getBlockState(terminal).is(DfmBlocks.MINER_TERMINAL.get())) {
            clear();
            return;
        }
        // Sine maps to 0..1, so the alpha swings between 0.25 and 0.65, one cycle about every 942
        // ms (2π × 150).
        float pulse = 0.25f + 0.4f * (float) (0.5 + 0.5 * Math.sin(Util.getMillis() / 150.0));
        boolean pulseNext = true; // the first placeable missing part pulses
        boolean anyMissing = false;
        for (MinerAssemblyPayload.Entry entry : entries) {
            // entry.part() is an index into Part.values(). A value outside that range throws.
            Block block = MinerStructure.blockFor(MinerLayout.Part.values()[entry.part()]);
            BlockState occupant = level.getBlockState(entry.pos());
            if (occupant.is(block)) {
                continue;
            }
            anyMissing = true;
            // A wrong block that cannot be replaced gets a red outline (alpha 0). Air and other
            // replaceable blocks get a ghost instead.
            if (!occupant.canBeReplaced()) {
                found.add(new Mark(entry.pos(), occupant, 0f));
            } else {
                found.add(new Mark(entry.pos(), block.defaultBlockState(), pulseNext ? pulse : GHOST_ALPHA));
                // Only the first replaceable missing entry, in plan order, pulses. Outlined
                // entries don't use up this turn.
                pulseNext = false;
            }
        }
        // Every part is in place, so the plan is finished and dropped.
        if (!anyMissing) {
            clear();
        }
    }

    /** Ghost of the structure that would be placed at the looked-at spot, facing the player. */
    private static void collectHandPreview(ClientLevel level, LocalPlayer player, BlockHitResult hit, List<Mark> found) {
        BlockPos pos = hit.getBlockPos();
        // A replaceable target is built into directly. Otherwise the structure starts on the
        // neighbour at the hit face.
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(hit.getDirection());
        Direction facing = player.getDirection().getOpposite();
        for (MinerStructure.Member member : MinerStructure.layout(pos, facing).members()) {
            Block block = MinerStructure.blockFor(member.slot().part());
            BlockState occupant = level.getBlockState(member.pos());
            if (occupant.is(block)) continue;
            if (!occupant.canBeReplaced()) {
                found.add(new Mark(member.pos(), occupant, 0f));
                continue;
            }
            BlockState ghost = block.defaultBlockState();
            // Only blocks with a horizontal facing get turned towards the player.
            if (ghost.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                ghost = ghost.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            }
            found.add(new Mark(member.pos(), ghost, GHOST_ALPHA));
        }
    }

    /**
     * Draws a translucent, full-bright ghost from the block's baked model quads, written via
     * {@link QuadInstance} with the given alpha.
     */
    private static void ghost(PoseStack pose, SubmitNodeCollector collector, BlockState state, float alpha) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes models with random variants pick the same parts every frame, so the
        // ghost does not flicker.
        model.collectParts(RandomSource.create(42L), parts);
        QuadInstance instance = new QuadInstance();
        // Alpha goes in the top byte with white RGB, so colours are untinted. Alpha 0.4 gives
        // round(102) = 0x66.
        instance.setColor(Math.round(alpha * 0xFF) << 24 | 0x00FFFFFF);
        // Packed maximum block and sky light (15 each), which draws the ghost full-bright
        // regardless of surroundings.
        instance.setLightCoords(15728880);
        instance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
        collector.submitCustomGeometry(pose, RenderTypes.translucentMovingBlock(), (last, consumer) -> {
            for (BlockStateModelPart part : parts) {
                // Both the side-culled quads and the unculled (null) quads are drawn, with no
                // check against neighbours.
                for (Direction side : Direction.values()) {
                    for (BakedQuad quad : part.getQuads(side)) {
                        consumer.putBakedQuad(last, quad, instance);
                    }
                }
                for (BakedQuad quad : part.getQuads(null)) {
                    consumer.putBakedQuad(last, quad, instance);
                }
            }
        });
    }
}
