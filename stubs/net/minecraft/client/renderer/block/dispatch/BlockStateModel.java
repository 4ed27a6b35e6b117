// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModel (client models), written from the mod's callers.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    /** The parts for a block placed in a level; by default those of {@link #collectParts(RandomSource, List)}. */
    default void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
            List<BlockStateModelPart> parts) {
        collectParts(random, parts);
    }

    boolean hasMaterialFlag(int flag);
}
