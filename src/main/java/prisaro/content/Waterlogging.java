package prisaro.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Shared waterlogging helpers for blocks with the {@code waterlogged} property */
public final class Waterlogging {
    private Waterlogging() {
    }

    /** The placement state, waterlogged when placed into water */
    public static BlockState placed(BlockState state, BlockPlaceContext context) {
        if (state == null) {
            // getStateForPlacement returns null to decline placement
            return null;
        }
        // Only a water source waterlogs the block, since flowing water has a different fluid type.
        return state.setValue(BlockStateProperties.WATERLOGGED,
                context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER);
    }

    /** The fluid a waterlogged state holds */
    public static FluidState fluid(BlockState state) {
        return state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.getSource(false) : Fluids.EMPTY.defaultFluidState();
    }

    /** Schedules the water tick for a waterlogged state */
    public static void tick(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos) {
        if (state.getValue(BlockStateProperties.WATERLOGGED)) {
            // Lets the surrounding water react on its normal tick delay.
            ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
    }
}
