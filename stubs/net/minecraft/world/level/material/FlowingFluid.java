// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid (host API), written from the mod's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A fluid with a source and a flowing form. On its scheduled tick a flowing cell recomputes its
 * amount from its neighbours (it dries up without a feeding neighbour, and two sources beside it
 * over a solid floor make a new source where the fluid type allows), then the fluid falls into the
 * cell below or, on a floor, spreads to the sides one amount step lower.
 */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** How much the amount drops per block flowed sideways. */
    protected abstract int getDropOff(LevelReader level);

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    /** The block a state of this fluid stands as in the world: the fluid's liquid block with its level. */
    protected BlockState liquidBlock(Block block, FluidState state) {
        int level = state.isSource() ? 0 : state.getValue(FALLING) ? 8 : Math.max(1, 8 - state.getAmount());
        return block.defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }

    @Override
    protected void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        if (!fluidState.isSource()) {
            FluidState next = getNewLiquid(level, pos);
            if (next.isEmpty()) {
                level.setBlock(pos, next.createLegacyBlock(), Block.UPDATE_ALL);
                return;
            }
            if (next != fluidState) {
                fluidState = next;
                blockState = next.createLegacyBlock();
                level.setBlock(pos, blockState, Block.UPDATE_ALL);
                level.scheduleTick(pos, next.getType(), getTickDelay(level));
            }
        }
        spread(level, pos, blockState, fluidState);
    }

    /** The state a flowing cell should have, judged from the cells around it. */
    protected FluidState getNewLiquid(ServerLevel level, BlockPos pos) {
        int highest = 0;
        int sources = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            FluidState neighbor = level.getFluidState(pos.relative(direction));
            if (neighbor.getType().isSame(this)) {
                if (neighbor.isSource()) {
                    sources++;
                }
                highest = Math.max(highest, neighbor.getAmount());
            }
        }
        if (sources >= 2 && getFluidType().canConvertToSource(getSource(false), level, pos)) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isCollisionShapeFullBlock(level, pos.below()) || belowFluid.isSource() && belowFluid.getType().isSame(this)) {
                return getSource(false);
            }
        }
        if (level.getFluidState(pos.above()).getType().isSame(this)) {
            return getFlowing(8, true);
        }
        int amount = highest - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    protected void spread(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        if (fluidState.isEmpty()) {
            return;
        }
        BlockPos belowPos = pos.below();
        BlockState below = level.getBlockState(belowPos);
        FluidState falling = getFlowing(8, true);
        if (canSpreadTo(level, pos, blockState, Direction.DOWN, belowPos, below, below.getFluidState(), falling)) {
            spreadTo(level, belowPos, below, Direction.DOWN, falling);
        } else if (fluidState.isSource() || !below.getFluidState().getType().isSame(this)) {
            spreadToSides(level, pos, blockState, fluidState);
        }
    }

    private void spreadToSides(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        int amount = (fluidState.getValue(FALLING) ? 8 : fluidState.getAmount()) - getDropOff(level);
        if (amount <= 0) {
            return;
        }
        FluidState next = getFlowing(amount, false);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos target = pos.relative(direction);
            BlockState targetState = level.getBlockState(target);
            if (canSpreadTo(level, pos, blockState, direction, target, targetState, targetState.getFluidState(), next)) {
                spreadTo(level, target, targetState, direction, next);
            }
        }
    }

    /**
     * Whether the fluid may flow from pos into the target: into a block that takes liquid, into
     * an empty or replaceable cell, or over a weaker flow of itself.
     */
    protected boolean canSpreadTo(BlockGetter level, BlockPos pos, BlockState state, Direction direction, BlockPos target,
            BlockState targetState, FluidState targetFluid, FluidState next) {
        if (targetFluid.getType().isSame(this)) {
            return !targetFluid.isSource() && (next.getValue(FALLING) && !targetFluid.getValue(FALLING)
                    || next.getAmount() > targetFluid.getAmount());
        }
        if (!targetFluid.isEmpty()) {
            return false;
        }
        if (targetState.getBlock() instanceof LiquidBlockContainer container) {
            return container.canPlaceLiquid(null, level, target, targetState, next.getType());
        }
        return targetState.isAir() || targetState.canBeReplaced();
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluid) {
        if (state.getBlock() instanceof LiquidBlockContainer container && !(state.getBlock() instanceof LiquidBlock)) {
            container.placeLiquid(level, pos, state, fluid);
            return;
        }
        if (!state.isAir() && !(state.getBlock() instanceof LiquidBlock)) {
            level.destroyBlock(pos, true);
        }
        level.setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }
}
