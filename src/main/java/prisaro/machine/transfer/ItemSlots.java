package prisaro.machine.transfer;

import net.minecraft.world.item.ItemStack;

/**
 * A machine-facing item holder compatibility layer.
 */
public interface ItemSlots {

    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);

    /**
     * Inserts a stack into the slots in order and returns what did not fit.
     */
    static ItemStack insert(ItemSlots slots, ItemStack stack, boolean simulate) {
        // A null holder or an empty stack comes back unchanged, so callers always get a leftover.
        if (slots == null || stack.isEmpty()) {
            return stack;
        }
        // Each slot is offered what the previous slot rejected. The loop stops early once nothing
        // is left.
        for (int i = 0; i < slots.getSlots(); i++) {
            stack = slots.insertItem(i, stack, simulate);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }
        return stack;
    }

    /**
     * Stack-aware insertion. Slots already holding the same item are filled first, then empty slots.
     */
    static ItemStack insertStacked(ItemSlots slots, ItemStack stack, boolean simulate) {
        if (slots == null || stack.isEmpty()) {
            return stack;
        }
        // Non-stackable items cannot merge into existing stacks, so the matching pass would add
        // nothing and plain ordered insertion is used.
        if (!stack.isStackable()) {
            return insert(slots, stack, simulate);
        }

        final int size = slots.getSlots();
        // The first pass only tops up slots holding the same item and components, so partial
        // stacks fill before empty slots are used.
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            if (ItemStack.isSameItemSameComponents(slots.getStackInSlot(i), stack)) {
                stack = slots.insertItem(i, stack, simulate);
            }
        }
        // Slots touched in the first pass already held items and are not empty, so this pass skips
        // them.
        for (int i = 0; i < size && !stack.isEmpty(); i++) {
            if (slots.getStackInSlot(i).isEmpty()) {
                stack = slots.insertItem(i, stack, simulate);
            }
        }
        return stack;
    }

    /**
     * An item holder whose slot contents can be set directly.
     */
    interface Modifiable extends ItemSlots {

        void setStackInSlot(int slot, ItemStack stack);
    }
}
