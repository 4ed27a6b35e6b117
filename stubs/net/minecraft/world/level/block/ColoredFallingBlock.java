// Stand-in for Minecraft's net.minecraft.world.level.block.ColoredFallingBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ColorRGBA;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A gravity block (sand-like) with the colour of its falling dust: two ticks after it is placed
 * or its surroundings change, a block with nothing solid below it falls and comes to rest on the
 * first block below that is not free (air, fluid or replaceable), as the same block.
 */
public class ColoredFallingBlock extends Block {
    private static final int DELAY = 2;

    public ColoredFallingBlock(ColorRGBA dustColor, BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        level.scheduleTick(pos, this, DELAY);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        ticks.scheduleTick(pos, this, DELAY);
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos rest = pos;
        while (rest.getY() > level.getMinY() && free(level.getBlockState(rest.below()))) rest = rest.below();
        if (rest != pos) {
            level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), UPDATE_ALL);
            level.setBlock(rest, state, UPDATE_ALL);
        }
    }

    private static boolean free(BlockState state) {
        return state.isAir() || !state.getFluidState().isEmpty() || state.canBeReplaced();
    }
}
