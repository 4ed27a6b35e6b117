/*
 * Decides where lane outputs go within one pass. A room check subtracts space already reserved in
 * this pass and rejects any slot claimed for a different item. choose tries the lane's own output
 * first, then any other non-empty output with room, then an empty output whose lane unit is empty
 * or the same item. Callers reserve the chosen slot so that later checks in the same pass see it.
 */
package prisaro.smelter;

import prisaro.machine.ItemQueue;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

final class SmelterOutputPlanner {
    private final ItemQueue[] outputs;
    private final ItemStack[] laneUnits;
    private final ItemStack[] claimed;
    private final long[] planned;

    SmelterOutputPlanner(ItemQueue[] outputs, ItemStack[] laneUnits) {
        this.outputs = outputs;
        this.laneUnits = laneUnits;
        claimed = new ItemStack[outputs.length];
        Arrays.fill(claimed, ItemStack.EMPTY);
        planned = new long[outputs.length];
    }

    long room(int slot, ItemStack unit) {
        if (!claimed[slot].isEmpty() && !ItemStack.isSameItemSameComponents(claimed[slot], unit)) {
            return 0;
        }
        // Room is the queue's acceptable amount minus this pass's reservations, and never goes
        // below zero.
        return Math.max(0, outputs[slot].acceptable(unit) - planned[slot]);
    }

    void reserve(int slot, ItemStack unit, long items) {
        // The claim is replaced by the latest unit, while planned keeps adding up across
        // reservations.
        claimed[slot] = unit;
        planned[slot] += items;
    }

    int choose(int lane, ItemStack unit) {
        if (room(lane, unit) >= unit.getCount()) {
            return lane;
        }
        for (int slot = 0; slot < outputs.length; slot++) {
            if (slot != lane && !outputs[slot].isEmpty() && room(slot, unit) >= unit.getCount()) {
                return slot;
            }
        }
        // Another lane's empty output is used only when that lane's unit is empty or the same
        // item. This keeps a slot from being filled with something other than its own lane's
        // result.
        for (int slot = 0; slot < outputs.length; slot++) {
            if (slot != lane && outputs[slot].isEmpty() && room(slot, unit) >= unit.getCount()) {
                ItemStack owner = laneUnits[slot];
                if (owner.isEmpty() || ItemStack.isSameItemSameComponents(owner, unit)) {
                    return slot;
                }
            }
        }
        // Returns -1 when no output slot can take a whole unit.
        return -1;
    }
}
