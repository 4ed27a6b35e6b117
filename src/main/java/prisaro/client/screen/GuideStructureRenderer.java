package prisaro.client.screen;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import prisaro.PrisaRo;
import prisaro.client.render.ModelRendering;
import prisaro.client.render.TerminalTint;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerStructure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jspecify.annotations.Nullable;

/**
 * Renders the miner for the guide chapter.
 *
 * <p>The default view draws the base from {@link MinerLayout#BASE_SLOTS}, restricted to a
 * selected layer and then to a selected part. The formed view draws the single
 * {@code energy_core_basic_idle} model instead.
 */
public final class GuideStructureRenderer extends PictureInPictureRenderer<GuideStructureRenderer.State> {
    /**
     * The model path for the formed view, which is drawn alone with no slot grid.
     */
    private static final Identifier FORMED = PrisaRo.id(
            "block/dimensional_flux_miner/states/energy_core_basic_idle");

    /**
     * A snapshot of the visible structure, taken when the picture element is built.
     * {@code highlight}, when set, is the only part drawn. {@code layer} is the selected
     * layer: 0 shows all of them, otherwise only slots whose {@code dy() + 2} equals it.
     *
     * <p>{@code formed} swaps the slot grid for the single formed model.
     */
    public record State(
            boolean formed,
            int layer,
            MinerLayout.@Nullable Part highlight,
            float yaw,
            float pitch,
            int x0,
            int y0,
            int x1,
            int y1,
            float scale,
            @Nullable ScreenRectangle scissorArea,
            @Nullable ScreenRectangle bounds
    ) implements PictureInPictureRenderState {
        /**
         * Derives the bounds from the corners and the scissor area, so callers pass only the
         * drawing inputs.
         */
        public State(boolean formed, int layer, MinerLayout.@Nullable Part highlight, float yaw, float pitch,
                     int x0, int y0, int x1, int y1, float scale, @Nullable ScreenRectangle scissorArea) {
            this(formed, layer, highlight, yaw, pitch, x0, y0, x1, y1, scale, scissorArea,
                    PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
        }
    }

    @Override
    public Class<State> getRenderStateClass() {
        return State.class;
    }

    @Override
    protected void renderToTexture(final State state, final PoseStack pose, final SubmitNodeCollector collector) {
        // Lighting is set on every call, before any geometry is submitted.
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);
        // Rotations multiply on the right. Yaw turns the model about its own vertical axis first,
        // then pitch tilts it, then the half turn about X flips it to suit the GUI's downward y
        // axis.
        pose.rotate(Axis.XP.rotationDegrees(180.0f));
        pose.rotate(Axis.XP.rotationDegrees(state.pitch()));
        pose.rotate(Axis.YP.rotationDegrees(state.yaw()));
        if (state.formed()) {
            // The single formed model, turned to face south and shifted down one and a half blocks.
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(-ModelRendering.blockstateY(Direction.SOUTH)));
            pose.translate(-0.5, -1.5, -0.5);
            // 15728880 is the full-bright packed light value, so world lighting has no effect on
            // the result.
            ModelRendering.render(pose, collector, ModelRendering.model(FORMED),
                    15728880, OverlayTexture.NO_OVERLAY, TerminalTint.global());
            pose.popPose();
            return;
        }
        // The fixed seed makes blocks with random model variants pick the same parts on every
        // frame.
        final RandomSource random = RandomSource.create(42L);
        for (final MinerLayout.Slot slot : MinerLayout.BASE_SLOTS) {
            // A selected layer leaves only that layer's blocks; a slot's layer is slot.dy() + 2.
            if (state.layer() != 0 && slot.dy() + 2 != state.layer()) {
                continue;
            }
            // With a part highlighted, every other part is skipped, including parts inside the
            // selected layer.
            if (state.highlight() != null && slot.part() != state.highlight()) {
                continue;
            }
            final BlockState block = blockState(slot.part());
            final BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(block);
            // Each slot gets a fresh list because collectParts adds to the list it is given.
            final List<BlockStateModelPart> parts = new ArrayList<>();
            model.collectParts(random, parts);
            pose.pushPose();
            // The half-block shift centres each block on its slot offset, so slot (0, 0, 0) spans
            // -0.5 to 0.5 around the pivot.
            pose.translate(slot.dx() - 0.5, slot.dy() - 0.5, slot.dz() - 0.5);
            collector.submitMultiLayerBlockModel(pose, parts, model.hasMaterialFlag(1),
                    BlockModelRenderState.EMPTY_TINTS, 15728880,
                    OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }

    @Override
    protected float getTranslateY(final int height, final int guiScale) {
        // Puts the origin at the vertical middle of the texture, so the model turns about its
        // centre.
        return height / 2.0f;
    }

    @Override
    protected String getTextureLabel() {
        return "prisaro guide structure";
    }

    /**
     * Blocks with a horizontal facing are turned south to match the formed model's turn. Other
     * blocks keep their default state.
     */
    private static BlockState blockState(final MinerLayout.Part part) {
        BlockState state = MinerStructure.blockFor(part).defaultBlockState();
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        }
        return state;
    }
}
