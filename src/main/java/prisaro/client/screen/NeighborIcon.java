package prisaro.client.screen;

import prisaro.compat.Ae2Compat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The icon drawn for a neighbouring block on the port panel: the AE2 part facing the machine,
 * otherwise the block's own pick item, then its block item.
 */
final class NeighborIcon {
    private NeighborIcon() {}

    static ItemStack of(Level level, BlockPos pos, Direction towardMachine) {
        BlockState state = level.getBlockState(pos);
        // Air shows no icon.
        if (state.isAir()) return ItemStack.EMPTY;
        // A part facing the machine takes precedence over the block's own item.
        ItemStack part = Ae2Compat.partFacing(level.getBlockEntity(pos), towardMachine);
        if (!part.isEmpty()) return part;
        ItemStack stack = state.getCloneItemStack(pos, level, false, Minecraft.getInstance().player);
        // Falls back to the plain block item when the pick item is empty.
        return stack.isEmpty() ? new ItemStack(state.getBlock()) : stack;
    }
}
