/*
 * Plans where each lane's output goes within one pass. Each output slot records the item already
 * claimed and the amount planned, so several reservations never overfill a queue or mix items.
 * choose tries the lane's own output first, then another non-empty output with room. Next it tries
 * an empty output whose lane is idle or holds the same item, and returns -1 if none fits.
 */
package prisaro.furnace;

import prisaro.machine.ItemQueue;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

final class ElectricFurnaceOutputPlanner {
    private final ItemQueue[] outputs;
    private final ItemStack[] laneUnits;
    private final ItemStack[] claimed;
    private final long[] planned;

    ElectricFurnaceOutputPlanner(ItemQueue[] outputs, ItemStack[] laneUnits) {
        this.outputs = outputs;
        this.laneUnits = laneUnits;
        this.claimed = new ItemStack[outputs.length];
        Arrays.fill(claimed, ItemStack.EMPTY);
        this.planned = new long[outputs.length];
    }

    /**
     * Room is what the queue accepts minus what is already planned. A slot claimed for a different
     * item offers 0.
     */
    long room(int slot, ItemStack unit) {
        if (!claimed[slot].isEmpty() && !ItemStack.isSameItemSameComponents(claimed[slot], unit)) {
            return 0L;
        }
        return Math.max(0L, outputs[slot].acceptable(unit) - planned[slot]);
    }

    /**
     * Does not check room, so callers check with choose or room first. The claim is overwritten,
     * and planned items accumulate.
     */
    void reserve(int slot, ItemStack unit, long items) {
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
        for (int slot = 0; slot < outputs.length; slot++) {
            // An empty output is borrowed only if its own lane's unit is empty or matches, so the
            // other lane's next result is not blocked by a foreign item.
            if (slot == lane || !outputs[slot].isEmpty() || room(slot, unit) < unit.getCount()) {
                continue;
            }
            ItemStack current = laneUnits[slot];
            if (current.isEmpty() || ItemStack.isSameItemSameComponents(current, unit)) {
                return slot;
            }
        }
        return -1;
    }
}
