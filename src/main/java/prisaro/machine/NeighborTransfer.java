package prisaro.machine;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Item transfer with a neighboring inventory: every move is simulated first,
 * then committed, and leftovers are refunded. Transfers are limited by the
 * budget the caller passes.
 */
public final class NeighborTransfer {
    private NeighborTransfer() {
    }

    /** The neighbor's facing-inventory handler, or null (unloaded/none). */
    public static ItemSlots neighbor(Level level, BlockPos pos, Direction side) {
        BlockPos target = pos.relative(side);
        // An unloaded target returns null, the same as when there is no inventory.
        if (!level.isLoaded(target)) {
            return null;
        }
        return Transfer.items(level, target, side.getOpposite());
    }

    /** Pulls up to {@code budget} items through {@code inserter}; returns the amount moved. */
    public static long pull(Level level, BlockPos pos, Direction side, QueueItemHandler.Inserter inserter, long budget) {
        ItemSlots source = neighbor(level, pos, side);
        if (source == null || budget <= 0) {
            return 0;
        }
        long moved = 0;
        // passes repeat while budget remains, each re-scanning from slot 0
        while (moved < budget) {
            long pass = pullPass(source, inserter, budget - moved);
            if (pass <= 0) break;
            moved += pass;
        }
        return moved;
    }

    private static long pullPass(ItemSlots source, QueueItemHandler.Inserter inserter, long budget) {
        long moved = 0;
        for (int slot = 0; slot < source.getSlots() && moved < budget; slot++) {
            // clamp for the handler APIs
            ItemStack available = source.extractItem(slot, (int) Math.min(Integer.MAX_VALUE, budget - moved), true);
            if (available.isEmpty()) continue;
            // The insert is simulated before the real extract, so only items that fit are taken
            // from the neighbor.
            ItemStack remainder = inserter.insert(available, true);
            int fits = available.getCount() - remainder.getCount();
            if (fits <= 0) continue; // later slots may still fit
            // commit: re-extract the same fitting amount, insert for real, refund leftovers
            ItemStack taken = source.extractItem(slot, fits, false);
            if (taken.isEmpty()) continue;
            ItemStack rejected = inserter.insert(taken, false);
            moved += taken.getCount() - rejected.getCount();
            if (!rejected.isEmpty()) {
                // The refund goes to the original slot first, then to any slot that stacks it.
                ItemStack back = source.insertItem(slot, rejected, false);
                if (!back.isEmpty()) {
                    ItemSlots.insertStacked(source, back, false);
                }
            }
        }
        return moved;
    }

    /**
     * Pushes up to {@code budget} items from {@code queue} into the neighbor,
     * newest kind first. Budget is spent only on really accepted items:
     * simulate the insert, commit the accepted amount, and remove exactly what
     * was inserted from the queue.
     */
    public static long push(Level level, BlockPos pos, Direction side, ItemQueue queue, long budget) {
        ItemSlots target = neighbor(level, pos, side);
        if (target == null || budget <= 0) {
            return 0;
        }
        long moved = 0;
        // Iterating kinds backwards both takes the newest first and keeps lower indices valid when
        // an emptied entry is removed.
        for (int kind = queue.kinds() - 1; kind >= 0 && moved < budget; kind--) {
            ItemStack prototype = queue.prototype(kind);
            int max = Math.max(1, prototype.getMaxStackSize());
            // the count is re-read after every commit
            while (moved < budget && kind < queue.kinds()) {
                long count = queue.count(kind);
                // Each attempt is capped at one max-size stack and at the remaining budget.
                int attempt = (int) Math.min(Math.min(count, max), budget - moved);
                if (attempt <= 0) break;
                ItemStack offer = prototype.copyWithCount(attempt);
                ItemStack left = ItemSlots.insertStacked(target, offer, true);
                int accepted = attempt - left.getCount();
                if (accepted <= 0) break;
                ItemStack rejected = ItemSlots.insertStacked(target, prototype.copyWithCount(accepted), false);
                int inserted = accepted - rejected.getCount();
                // Exactly the committed amount leaves the queue, even if the real insert took less
                // than the simulated one.
                queue.remove(kind, inserted, false);
                moved += inserted;
                // A partial insert means the neighbor is full for this kind, and an emptied entry is
                // gone from the queue: either way, move on to other kinds.
                if (inserted < attempt || inserted >= count) break;
            }
        }
        return moved;
    }
}
