package prisaro.menu;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotsSlot;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * A machine slot that can be hidden and moved, with its own item filter and stack size cap.
 */
public class WindowSlot extends SlotsSlot {

    private final Predicate<ItemStack> filter;
    private final int maxStack;
    private boolean shown = true;

    public WindowSlot(ItemSlots slots, int index, Predicate<ItemStack> filter, int maxStack) {
        // Sits at 0,0 until place() positions it.
        super(slots, index, 0, 0);
        this.filter = filter;
        this.maxStack = maxStack;
    }

    /** Moves the slot; hidden slots cannot be interacted with. */
    public void place(boolean shown, int x, int y) {
        this.shown = shown;
        this.x = x;
        this.y = y;
    }

    /**
     * Returns false while hidden, so the menu treats the slot as inactive.
     */
    public boolean isActive() {
        return shown;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Both this slot's filter and the underlying slot's check must accept the stack.
        return filter.test(stack) && super.mayPlace(stack);
    }

    @Override
    public int getMaxStackSize() {
        // Can only lower the underlying limit, never raise it.
        return Math.min(maxStack, super.getMaxStackSize());
    }
}
