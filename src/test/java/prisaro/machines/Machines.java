package prisaro.machines;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import prisaro.Host;

/** What the machine tests share: the booted host, a free spot on the surface, and the callers' part. */
final class Machines {
    static final StandInLauncher HOST = StandInLauncher.boot();
    private static int spots;

    private Machines() {
    }

    static ServerLevel level() {
        return HOST.server.overworld();
    }

    /** A spot on the overworld's surface, 32 blocks from every other test's spot. */
    static synchronized BlockPos spot() {
        return new BlockPos(-32 * ++spots, StandInLauncher.SURFACE_Y + 1, -512);
    }

    /** Places the block (facing north) through the level and returns its block entity. */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T place(Block block, BlockPos pos) {
        level().setBlockAndUpdate(pos, block.defaultBlockState());
        return (T) level().getBlockEntity(pos);
    }

    /** Energy offered through the block's energy capability on a side; what it took. */
    static int power(BlockPos pos, Direction side, int amount) {
        var handler = level().getCapability(Capabilities.Energy.BLOCK, pos, side);
        return handler == null ? 0 : Host.insert(handler, amount);
    }

    /** Items offered through the block's item capability on a side; how many it took. */
    static int insert(BlockPos pos, Direction side, ItemStack stack) {
        var handler = level().getCapability(Capabilities.Item.BLOCK, pos, side);
        return handler == null ? 0 : Host.insert(handler, ItemResource.of(stack), stack.getCount());
    }

    /** The number of that item among the dropped stacks. */
    static int count(List<ItemEntity> drops, Item item) {
        return drops.stream().filter(drop -> drop.getItem().is(item)).mapToInt(drop -> drop.getItem().getCount()).sum();
    }
}
