package prisaro.content;

import prisaro.miner.corruption.ProtectionService;
import prisaro.miner.corruption.WaterCorruption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

/**
 * Corrupted Water flows like water, with two additions: it sinks through the water below it,
 * turning that water and its kelp and seagrass corrupted cell by cell, and it never flows or
 * sinks into a claim or protected region it does not already stand in.
 */
public abstract class CorruptedWaterFluid extends BaseFlowingFluid {
    protected CorruptedWaterFluid(BaseFlowingFluid.Properties properties) {
        super(properties);
    }

    @Override
    protected void tick(ServerLevel level, BlockPos pos, BlockState blockState, FluidState fluidState) {
        // Sinking comes first, so the flow below then meets corrupted water instead of water. The
        // converted cell schedules its own tick and sinks on from there.
        BlockPos below = pos.below();
        if (WaterCorruption.isCorruptibleWater(level.getBlockState(below))
                && ProtectionService.waterMayCross(level, pos, below)) {
            WaterCorruption.corruptWaterAt(level, below);
        }
        super.tick(level, pos, blockState, fluidState);
    }

    @Override
    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction,
            FluidState fluidState) {
        // direction points from the spreading cell to pos.
        if (level instanceof ServerLevel serverLevel
                && !ProtectionService.waterMayCross(serverLevel, pos.relative(direction.getOpposite()), pos)) {
            return;
        }
        super.spreadTo(level, pos, blockState, direction, fluidState);
    }

    public static class Flowing extends CorruptedWaterFluid {
        public Flowing(BaseFlowingFluid.Properties properties) {
            super(properties);
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends CorruptedWaterFluid {
        public Source(BaseFlowingFluid.Properties properties) {
            super(properties);
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
