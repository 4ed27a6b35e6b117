// Stand-in for Minecraft's net.minecraft.world.level.block.SugarCaneBlock (host API), written from the mod's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Sugar cane stands on itself, or on dirt, grass or sand with a hydrating fluid beside that ground. */
public class SugarCaneBlock extends Block {
    public SugarCaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos groundPos = pos.below();
        BlockState ground = level.getBlockState(groundPos);
        if (ground.is(this)) {
            return true;
        }
        if (!ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.DIRT) && !ground.is(Blocks.COARSE_DIRT) && !ground.is(Blocks.SAND)) {
            return false;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            FluidState fluid = level.getFluidState(groundPos.relative(direction));
            if (!fluid.isEmpty() && fluid.getFluidType().canHydrate()) {
                return true;
            }
        }
        return false;
    }
}
