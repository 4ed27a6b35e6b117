/*
 * Maps a flat slot index onto queue entries. queueFor walks the input queues and then the output
 * queues, subtracting each queue's maxKinds until the index falls inside one, and returns that
 * queue with the entry index in a one-element array. Slot counts come from maxKinds rather than
 * current entries, so slots past a queue's current kinds() read as empty. Inserts ignore the slot
 * and go through the Inserter, so the owner picks the receiving queue. Extracts remove items from
 * the addressed output entry.
 */
package prisaro.machine;

import prisaro.machine.transfer.ItemSlots;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * ItemSlots over a set of {@link ItemQueue}s. Slots flatten all queues: one
 * slot per possible entry (input slots first, then output). Input slots only
 * insert, output slots only extract.
 */
public final class QueueItemHandler implements ItemSlots {
    /** Inserts into owner-defined queues, returning the remainder. */
    @FunctionalInterface
    public interface Inserter {
        ItemStack insert(ItemStack stack, boolean simulate);
    }

    private final List<ItemQueue> inputs;
    private final Inserter inserter;
    private final List<ItemQueue> outputs;
    private final Runnable onExtract;
    /**
     * Computed once in the constructor, while getSlots adds the output slots on every call. For
     * example, input queues of 2 and 3 kinds followed by an output queue of 4 give input slots 0
     * to 4 and output slots 5 to 8.
     */
    private final int inputSlots;

    public QueueItemHandler(List<ItemQueue> inputs, Inserter inserter, List<ItemQueue> outputs, Runnable onExtract) {
        this.inputs = inputs;
        this.inserter = inserter;
        this.outputs = outputs;
        this.onExtract = onExtract;
        int slots = 0;
        for (ItemQueue q : inputs) {
            slots += q.maxKinds();
        }
        this.inputSlots = slots;
    }

    @Override
    public int getSlots() {
        int slots = inputSlots;
        for (ItemQueue q : outputs) {
            slots += q.maxKinds();
        }
        return slots;
    }

    /**
     * kindOut receives the entry index within the returned queue: with the layout above, slot 6
     * gives the output queue and index 1. Indexes past the last queue return null.
     */
    private ItemQueue queueFor(int slot, int[] kindOut) {
        int index = slot;
        for (ItemQueue q : inputs) {
            if (index < q.maxKinds()) {
                kindOut[0] = index;
                return q;
            }
            index -= q.maxKinds();
        }
        for (ItemQueue q : outputs) {
            if (index < q.maxKinds()) {
                kindOut[0] = index;
                return q;
            }
            index -= q.maxKinds();
        }
        return null;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int[] kind = new int[1];
        ItemQueue queue = queueFor(slot, kind);
        // A mapped slot can lie beyond the queue's current entries, because slots cover every
        // possible entry and not just the filled ones.
        if (queue == null || kind[0] >= queue.kinds()) {
            return ItemStack.EMPTY;
        }
        ItemStack prototype = queue.prototype(kind[0]);
        // a slot's queue count may exceed one stack; expose at most one stack
        int shown = (int) Math.min(queue.count(kind[0]), prototype.getMaxStackSize());
        return prototype.copyWithCount(shown);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || slot < 0 || slot >= inputSlots) {
            return stack; // output slots only extract
        }
        // The slot index only gates input versus output; the Inserter decides which queue and
        // entry receive the items.
        return inserter.insert(stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (amount <= 0 || slot < inputSlots) {
            return ItemStack.EMPTY;
        }
        int[] kind = new int[1];
        ItemQueue queue = queueFor(slot, kind);
        if (queue == null || kind[0] >= queue.kinds()) {
            return ItemStack.EMPTY;
        }
        ItemStack prototype = queue.prototype(kind[0]);
        // At most one stack per call. An entry holding 40 of an item with max stack size 64, asked
        // for 64, gives wanted 64 and removed 40.
        int wanted = Math.min(amount, prototype.getMaxStackSize());
        long removed = queue.remove(kind[0], wanted, simulate);
        if (removed <= 0) {
            return ItemStack.EMPTY;
        }
        // onExtract runs only when items were really removed, never for a simulated extract.
        if (!simulate) {
            onExtract.run();
        }
        // removed is at most wanted, which is an int, so the cast cannot overflow.
        return prototype.copyWithCount((int) removed);
    }

    @Override
    public int getSlotLimit(int slot) {
        int[] kind = new int[1];
        ItemQueue queue = queueFor(slot, kind);
        // Every mapped slot reports SLOT_LIMIT; the lower per-kind limit from ItemQueue.slotLimit
        // is not applied here.
        return queue == null ? 0 : ItemQueue.SLOT_LIMIT;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Validity is a simulated one-item insert through the Inserter, so it depends on how full
        // the queues are right now, not only on the item type.
        return slot >= 0 && slot < inputSlots && !stack.isEmpty()
                && inserter.insert(stack.copyWithCount(1), true).isEmpty();
    }
}
