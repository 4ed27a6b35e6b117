/*
 * Supplies the item-form drawing of the tank blocks. For a tank item, extractArgument reads the
 * kind, the fluid in each chamber, the code and the lock flag from the stack into a Data record.
 * submit then passes these to TankRenderer.submitItem for the contents and adds the block's
 * default-state model as the body. Unbaked is the codec-backed entry that bakes a new renderer,
 * and getExtents reports the unit cube as the bounds.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import prisaro.PrisaRo;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmDataComponents;
import prisaro.tank.DimensionalTankBlock;
import prisaro.tank.DimensionalTankItem;
import prisaro.tank.TankCode;
import prisaro.tank.TankItemDisplay;
import prisaro.tank.TankKind;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Renders tanks as items: the fluid contents and code labels, drawn over the tank's block model.
 */
public class TankItemRenderer implements SpecialModelRenderer<TankItemRenderer.Data> {

    public static final Identifier ID = PrisaRo.id("creative_tank");

    /** Per-item render data: the tank kind, its chambers, its code (none for the creative tank)
     * and whether its channel is locked. */
    public record Data(TankKind kind, FluidStack[] chambers, @Nullable TankCode code,
            boolean locked) {}

    @Override
    public @Nullable Data extractArgument(ItemStack stack) {
        // Any other item yields null, and submit then draws nothing.
        if (stack.getItem() instanceof DimensionalTankItem item) {
            TankKind kind = item.kind();
            // One FluidStack per chamber of this kind, each read through TankItemDisplay for index
            // i.
            FluidStack[] fluids = new FluidStack[kind.chambers()];
            for (int i = 0; i < fluids.length; i++) {
                fluids[i] = TankItemDisplay.fluid(stack, kind, i);
            }
            // Creative tanks get no code and are never locked. Other tanks fall back to
            // TankCode.DEFAULT when the stack has no code component.
            return new Data(kind, fluids, kind.creative() ? null
                    : stack.getOrDefault(DfmDataComponents.TANK_CODE.get(), TankCode.DEFAULT),
                    !kind.creative() && DimensionalTankItem.channelLocked(stack));
        }
        return null;
    }

    @Override
    public void submit(@Nullable Data data, PoseStack pose, SubmitNodeCollector collector,
            int light, int overlay, boolean hasFoil, int outlineColor) {
        if (data == null) return;
        TankRenderer.submitItem(data.kind(), data.chambers(), data.code(), data.locked(), pose,
                collector, light);
        // The tank body itself: the block's default-state model.
        DimensionalTankBlock tank = switch (data.kind()) {
            case SINGLE -> DfmBlocks.DIMENSIONAL_TANK.get();
            case DUAL -> DfmBlocks.DIMENSIONAL_DUAL_TANK.get();
            case CREATIVE -> DfmBlocks.CREATIVE_DIMENSIONAL_TANK.get();
        };
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet()
                .get(tank.defaultBlockState());
        List<BlockStateModelPart> parts = new ArrayList<>();
        // A fixed seed makes the same parts get picked on every draw, so the item body does not
        // change between frames.
        model.collectParts(RandomSource.create(42L), parts);
        collector.submitMultiLayerBlockModel(pose, parts, model.hasMaterialFlag(1),
                BlockModelRenderState.EMPTY_TINTS, light, overlay, outlineColor);
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // Each corner index supplies its three low bits as x, y and z, so the eight points are the
        // unit cube's corners; for example, corner 6 (binary 110) gives (0, 1, 1).
        for (int corner = 0; corner < 8; corner++) {
            output.accept(new Vector3f(corner & 1, corner >> 1 & 1, corner >> 2 & 1));
        }
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Data> {
        /**
         * The unit codec carries no fields, so every decoded entry is an equal empty record.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<Data> bake(BakingContext context) {
            // The baking context is not used; each bake makes a fresh renderer.
            return new TankItemRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
