// Stand-in for Minecraft's block-state model lookup (client models), written from the mod's callers.
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** No block models are baked: every state has a model without parts. */
public class BlockStateModelSet {
    private static final BlockStateModel EMPTY = new BlockStateModel() {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
        }

        @Override
        public boolean hasMaterialFlag(int flag) {
            return false;
        }
    };

    public BlockStateModel get(BlockState state) {
        return EMPTY;
    }
}
