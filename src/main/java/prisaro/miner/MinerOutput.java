package prisaro.miner;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The dimensional miner's 27-slot output storage: the internal handler, the
 * input-rejected extraction view exposed on the output face, and change
 * notification batching.
 */
public final class MinerOutput {
    public static final int SLOTS = 27;

    /** Fired when the contents change. While {@link #beginBatch()} is active the
     * notification is suppressed. */
    private final Runnable onChange;
    private boolean batching;

    private final SlotStorage handler = new SlotStorage(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Notifications during a batch are dropped, not queued.
            if (!batching) {
                onChange.run();
            }
        }
    };

    /** Outside automation may only take from the output face, never insert. */
    private final ItemSlots extractionView = new ItemSlots() {
        @Override
        public int getSlots() {
            return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Returning the whole stack reports that nothing was inserted. Together with
            // isItemValid returning false, outside automation can only extract.
            return stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return handler.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return handler.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }
    };

    MinerOutput(Runnable onChange) {
        this.onChange = onChange;
    }

    public SlotStorage handler() {
        return handler;
    }

    /** The input-rejected view handed to output-face capabilities. */
    ItemSlots extractionView() {
        return extractionView;
    }

    /** Suppresses change notifications until {@link #endBatch()}. */
    void beginBatch() {
        batching = true;
    }

    /**
     * This only lowers the flag. Changes made during the batch are not announced afterwards.
     */
    void endBatch() {
        batching = false;
    }

    /**
     * The slot an insert of {@code stack} lands in: the first slot that is
     * empty or holds a matching stack below the handler's per-slot limit.
     * {@code -1} when nothing fits.
     */
    public static int insertionSlot(ItemSlots handler, ItemStack stack) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            int limit = Math.min(handler.getSlotLimit(slot), stack.getMaxStackSize());
            ItemStack existing = handler.getStackInSlot(slot);
            // && binds tighter than ||, so an empty slot always qualifies. A filled slot qualifies
            // only for the same item and components and a count below min(slot limit, max stack
            // size). For example, with a slot limit of 64 and an item that stacks to 16, the limit
            // is 16.
            if (existing.isEmpty() || existing.getCount() < limit && ItemStack.isSameItemSameComponents(existing, stack)) {
                return slot;
            }
        }
        return -1;
    }

    /** {@link #insertionSlot} against this miner's own storage. */
    int slotFor(ItemStack stack) {
        return insertionSlot(handler, stack);
    }

    /** Inserts {@code stack} into one slot of the storage. */
    void insert(int slot, ItemStack stack) {
        handler.insertItem(slot, stack, false);
    }

    /**
     * Whether at least one of {@code profile}'s output variants from a
     * resource in {@code filter} (an empty filter keeps all) could land in
     * the storage right now — a free slot, or a non-full stack of that
     * variant.
     */
    boolean anyKeptResultFits(ResourceProfile profile, Set<Identifier> filter) {
        // An empty slot fits any variant, so the filtered per-variant scan only runs when all 27
        // slots are occupied.
        for (int i = 0; i < SLOTS; i++) {
            if (handler.getStackInSlot(i).isEmpty()) {
                return true;
            }
        }
        for (ResourceFamily family : profile.families()) {
            if (!filter.isEmpty() && !filter.contains(family.key())) {
                continue;
            }
            for (ResourceFamily.Variant variant : family.variants()) {
                if (slotFor(new ItemStack(variant.item())) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves stored results into {@code target}, keeping whatever doesn't fit
     * there.
     */
    void ejectTo(ItemSlots target) {
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // The target receives a copy, so the stored stack is unchanged until the accepted
            // amount is extracted, which fires the change notification. Example: 64 stored, 40
            // left over, so 24 are extracted.
            ItemStack left = ItemSlots.insertStacked(target, stack.copy(), false);
            int moved = stack.getCount() - left.getCount();
            if (moved > 0) {
                handler.extractItem(slot, moved, false);
            }
        }
    }

    int usedSlots() {
        int used = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (!handler.getStackInSlot(i).isEmpty()) {
                used++;
            }
        }
        return used;
    }

    /** Copies of every slot's stack, emptying the storage. */
    List<ItemStack> takeAll() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            // Empty slots are listed too, so the list always has 27 entries and each index matches
            // its slot.
            stacks.add(handler.getStackInSlot(i).copy());
            handler.setStackInSlot(i, ItemStack.EMPTY);
        }
        return stacks;
    }

    CompoundTag save(HolderLookup.Provider registries) {
        return handler.serializeNBT(registries);
    }

    void load(HolderLookup.Provider registries, CompoundTag tag) {
        handler.deserializeNBT(registries, tag);
    }
}
