// Stand-in for Minecraft's net.minecraft.world.level.block.SeagrassBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** Seagrass: stands in water; bone meal grows it into tall seagrass when water is above. */
public class SeagrassBlock extends Block implements BonemealableBlock, LiquidBlockContainer {
    /**
     * In Minecraft, seagrass breaks when its floor is not sturdy or it stands outside water; this
     * stub has no placement or survival checks.
     */
    public SeagrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return Fluids.WATER.getSource(false);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        return level.getBlockState(pos.above()).is(Blocks.WATER) && level.getFluidState(pos.above()).isSource();
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state, BonemealSource source) {
        BlockState lower = Blocks.TALL_SEAGRASS.defaultBlockState();
        if (level.getBlockState(pos.above()).is(Blocks.WATER)) {
            level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
            level.setBlock(pos.above(), lower.setValue(TallSeagrassBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
        }
    }
}
