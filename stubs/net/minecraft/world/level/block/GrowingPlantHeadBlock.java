// Stand-in for Minecraft's net.minecraft.world.level.block.GrowingPlantHeadBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** The tip of a growing plant: on a random tick it grows one block into a cell it can grow into. */
public abstract class GrowingPlantHeadBlock extends GrowingPlantBlock {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 25);
    private final double growPerTickProbability;

    protected GrowingPlantHeadBlock(BlockBehaviour.Properties properties, double growPerTickProbability) {
        super(properties);
        this.growPerTickProbability = growPerTickProbability;
        registerDefaultState(defaultBlockState().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected GrowingPlantHeadBlock getHeadBlock() {
        return this;
    }

    protected abstract boolean canGrowInto(BlockState state);

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // This stub always grows upward, while Minecraft's growing plants grow along their own
        // direction, downward for weeping vines.
        BlockPos above = pos.above();
        if (state.getValue(AGE) < 25 && random.nextDouble() < growPerTickProbability && canGrowInto(level.getBlockState(above))) {
            level.setBlockAndUpdate(above, state.setValue(AGE, state.getValue(AGE) + 1));
            level.setBlockAndUpdate(pos, getBodyBlock().defaultBlockState());
        }
    }
}
