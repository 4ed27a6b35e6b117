package prisaro.client.screen;

import prisaro.machine.ItemQueue;
import prisaro.machine.transfer.TagStacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** the queue as the screen sees it: parallel prototype and count lists */
record QueueView(List<ItemStack> prototypes, List<Long> counts) {
    /**
     * Entries whose item parses empty are dropped together with their count. The two lists stay in
     * step, but an index here can differ from the index in the stored list.
     */
    static QueueView read(ListTag list, HolderLookup.Provider registries) {
        List<ItemStack> prototypes = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompoundOrEmpty(i);
            ItemStack stack = TagStacks.parse(registries, tag.getCompoundOrEmpty("item"));
            if (!stack.isEmpty()) {
                prototypes.add(stack);
                // A missing count reads as 0.
                counts.add(tag.getLongOr("count", 0L));
            }
        }
        return new QueueView(prototypes, counts);
    }

    boolean isEmpty() {
        return prototypes.isEmpty();
    }

    int size() {
        return prototypes.size();
    }

    ItemStack prototype(int i) {
        return prototypes.get(i);
    }

    long count(int i) {
        return counts.get(i);
    }

    long total() {
        return counts.stream().mapToLong(Long::longValue).sum();
    }

    /** a queue slot's tooltip: the caller's leading arguments, then the (count, limit) pair the
     *  key reads; past the end the slot is empty and shows the default limit, not 0 */
    List<Component> slotTooltip(int kind, String key, Object... prefix) {
        // kind is a queue index. Past the end the slot shows count 0 and a limit of 64.
        boolean filled = kind < size();
        long count = filled ? count(kind) : 0L;
        long limit = filled ? ItemQueue.slotLimit(prototype(kind)) : 64L;
        // Copies into a longer array, so the caller's prefix array is left untouched. The two
        // trailing slots are filled below.
        Object[] args = Arrays.copyOf(prefix, prefix.length + 2);
        // The count is passed compacted, the limit as a raw number.
        args[prefix.length] = DfmScreen.compact(count);
        args[prefix.length + 1] = limit;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(key, args));
        if (filled) {
            lines.add(prototype(kind).getHoverName());
        }
        return lines;
    }

    /** the whole queue as a hover list */
    List<Component> tooltip(Component header) {
        List<Component> lines = new ArrayList<>();
        lines.add(header);
        for (int i = 0; i < size(); i++) {
            lines.add(Component.literal(DfmScreen.compact(count(i)) + " x ")
                .append(prototype(i).getHoverName()));
        }
        return lines;
    }
}
