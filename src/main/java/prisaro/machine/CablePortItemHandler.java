/*
 * Presents routing slots and optional probe slots as one face handler: indexes below the routing
 * slot count go to route, and higher ones are shifted down by that count into probe. The routing
 * count is re-read from route on every call, so the split follows route if its size changes.
 * Routing inserts and extracts run onPush or onPull when they move at least one item. Probe slots
 * are only ever simulated, so they report activity through the same callbacks while their contents
 * stay untouched.
 */
package prisaro.machine;

import prisaro.machine.transfer.ItemSlots;

import net.minecraft.world.item.ItemStack;

/**
 * A port face's item handler over two slot ranges: the routing slots
 * followed by the optional probe slots. Probe slots only report activity;
 * they never accept or hand out items through this face.
 */
public final class CablePortItemHandler implements ItemSlots {
    private final ItemSlots route;
    private final ItemSlots probe;
    /**
     * onPull runs when items leave through this face, and onPush when items come in.
     */
    private final Runnable onPull;
    private final Runnable onPush;

    public CablePortItemHandler(ItemSlots route, ItemSlots probe, Runnable onPull, Runnable onPush) {
        this.route = route;
        this.probe = probe;
        this.onPull = onPull;
        this.onPush = onPush;
    }

    private int routeSlots() {
        return route.getSlots();
    }

    @Override
    public int getSlots() {
        return routeSlots() + (probe != null ? probe.getSlots() : 0);
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        int own = routeSlots();
        if (slot < own) return route.getStackInSlot(slot);
        return probe != null ? probe.getStackInSlot(slot - own) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return stack;
        int own = routeSlots();
        if (slot < own) {
            ItemStack remainder = route.insertItem(slot, stack, simulate);
            // Only the counts are compared, not simulate, so an insert that would be accepted runs
            // onPush even when simulated.
            if (remainder.getCount() < stack.getCount()) onPush.run();
            return remainder;
        }
        // probe slot: count an acceptable insert as activity, but keep the items
        if (probe != null && probe.insertItem(slot - own, stack, true).getCount() < stack.getCount()) {
            onPush.run();
        }
        // The caller always gets the whole stack back, so a probe slot never stores anything:
        // offering 10 items returns all 10.
        return stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // Asking for zero or fewer items takes nothing and runs no callback.
        if (amount <= 0) return ItemStack.EMPTY;
        int own = routeSlots();
        if (slot < own) {
            ItemStack taken = route.extractItem(slot, amount, simulate);
            if (!taken.isEmpty()) onPull.run();
            return taken;
        }
        // probe slot: report activity only
        if (probe != null && !probe.extractItem(slot - own, amount, true).isEmpty()) {
            onPull.run();
        }
        // The caller always receives EMPTY from a probe slot, because the probe extract above was
        // only simulated.
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        int own = routeSlots();
        if (slot < own) return route.getSlotLimit(slot);
        // Indexes past the routing slots when there is no probe report a limit of 0, and
        // isItemValid reports them invalid.
        return probe != null ? probe.getSlotLimit(slot - own) : 0;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int own = routeSlots();
        if (slot < own) return route.isItemValid(slot, stack);
        return probe != null && probe.isItemValid(slot - own, stack);
    }
}
