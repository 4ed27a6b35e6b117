package prisaro.machine.transfer;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * A fixed row of item slots owned by a block entity or menu. Subclasses narrow what a slot takes
 * ({@link #isItemValid}, {@link #getSlotLimit}) and hear about changes through
 * {@link #onContentsChanged}.
 */
public class SlotStorage implements ItemSlots.Modifiable {
    private ItemStack[] stacks;

    public SlotStorage(int size) {
        stacks = empty(size);
    }

    private static ItemStack[] empty(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return stacks;
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    /** The stack held in the slot itself, not a copy. */
    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    /** Sets the slot without checking {@link #isItemValid} or the limits. */
    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = stacks[slot];
        // Room is the smaller of the slot limit and the item's stack size, less what is already
        // there. Only the same item with the same components merges.
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(existing, stack)) {
                return stack;
            }
            room -= existing.getCount();
        }
        if (room <= 0) {
            return stack;
        }
        int accepted = Math.min(room, stack.getCount());
        if (!simulate) {
            stacks[slot] = stack.copyWithCount(existing.getCount() + accepted);
            onContentsChanged(slot);
        }
        return accepted == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - accepted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (amount <= 0 || existing.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // At most one full stack of the item leaves per call.
        int taken = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        if (!simulate) {
            stacks[slot] = taken == existing.getCount() ? ItemStack.EMPTY
                    : existing.copyWithCount(existing.getCount() - taken);
            onContentsChanged(slot);
        }
        return existing.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    /** Called after a slot changed through set, insert or extract; not on load or restore. */
    protected void onContentsChanged(int slot) {
    }

    /** Copies of every slot, for a transaction journal. */
    public ItemStack[] snapshot() {
        ItemStack[] copy = new ItemStack[stacks.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = stacks[i].copy();
        }
        return copy;
    }

    /** Puts back a {@link #snapshot()}; the owner restores whatever it derived from the slots. */
    public void restore(ItemStack[] snapshot) {
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = i < snapshot.length ? snapshot[i].copy() : ItemStack.EMPTY;
        }
    }

    /**
     * {@code Size} holds the slot count and {@code Items} one compound per filled slot, with its
     * index under {@code Slot}.
     */
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) {
                CompoundTag item = TagStacks.save(registries, stacks[i]);
                item.putInt("Slot", i);
                items.add(item);
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        tag.putInt("Size", stacks.length);
        return tag;
    }

    /**
     * Reads the layout written by {@link #serializeNBT}. A stored {@code Size} resizes the
     * storage; an empty tag leaves it empty at its current size.
     */
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        stacks = empty(tag.getIntOr("Size", stacks.length));
        ListTag items = tag.getListOrEmpty("Items");
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompoundOrEmpty(i);
            int slot = item.getIntOr("Slot", -1);
            // Entries outside the current size are dropped.
            if (slot >= 0 && slot < stacks.length) {
                stacks[slot] = TagStacks.parse(registries, item);
            }
        }
    }
}
