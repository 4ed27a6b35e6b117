/*
 * Adapts one index of an item holder to the vanilla menu slot, sending reads, writes, limits and
 * pickup checks to the holder rather than to the slot's own container. The superclass gets a
 * shared zero-size container only to satisfy its constructor, and the index kept in this class is
 * used for every holder call. Direct writes through set need the holder to implement the
 * modifiable sub-interface; any other holder fails the cast.
 */
package prisaro.machine.transfer;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A Slot backed by a transfer-facing item holder.
 */
public class SlotsSlot extends Slot {

    /**
     * One zero-slot container shared by every instance and passed to the superclass constructor.
     */
    private static final Container EMPTY = new SimpleContainer(0);

    private final ItemSlots slots;
    protected final int index;

    public SlotsSlot(ItemSlots slots, int index, int x, int y) {
        super(EMPTY, index, x, y);
        this.slots = slots;
        this.index = index;
    }

    public ItemSlots getItemHandler() {
        return slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && slots.isItemValid(index, stack);
    }

    @Override
    public ItemStack getItem() {
        return slots.getStackInSlot(index);
    }

    @Override
    public void set(ItemStack stack) {
        ((ItemSlots.Modifiable) slots).setStackInSlot(index, stack);
        setChanged();
    }

    @Override
    public void onQuickCraft(ItemStack picked, ItemStack original) {
        // Resource-handler slots do not participate in crafting-session bookkeeping.
    }

    @Override
    public int getMaxStackSize() {
        return slots.getSlotLimit(index);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // The cap is the smaller of the item's own stack size and the holder's slot limit, e.g. 16
        // for a 16-stack item in a 64-limit slot.
        return Math.min(stack.getMaxStackSize(), slots.getSlotLimit(index));
    }

    @Override
    public boolean mayPickup(Player player) {
        // Pickup is allowed only when a simulated one-item extraction yields something, so a slot
        // that refuses extraction cannot be taken from by hand.
        return !slots.extractItem(index, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return slots.extractItem(index, amount, false);
    }

    @Override
    public boolean isSameInventory(Slot other) {
        // Two slots count as one inventory only when they wrap the same holder instance, compared
        // by reference.
        return other instanceof SlotsSlot slot && slot.slots == slots;
    }
}
