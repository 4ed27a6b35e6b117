package prisaro.machine;

import prisaro.machine.transfer.TagStacks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Queue-model item buffer: an ordered list of entries, each a prototype stack
 * plus an item count, up to a fixed number of entries (slots).
 *
 * Every entry holds up to {@value #SLOT_LIMIT} items of its kind (less if the
 * item's max stack size is smaller). Entries keep insertion order so
 * extraction has a stable "first" entry. Changes notify an owner callback.
 */
public final class ItemQueue {
    /** Items per slot; every slot holds exactly one item kind. */
    public static final int SLOT_LIMIT = 64;

    /**
     * This is the slot count. Each entry takes one slot, and one kind may occupy several entries.
     */
    private final int maxKinds;
    private final List<Entry> entries = new ArrayList<>();
    private Runnable onChange = () -> {
    };

    public ItemQueue(int slots) {
        this.maxKinds = slots;
    }

    /** Per-slot item limit for {@code stack}'s kind. */
    public static long slotLimit(ItemStack stack) {
        // Clamped to 1..SLOT_LIMIT. Max stack 16 gives 16, max stack 64 gives 64, and 0 would give
        // 1.
        return Math.min(SLOT_LIMIT, Math.max(1, stack.getMaxStackSize()));
    }

    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Total number of items (slots × items per slot). */
    public long capacity() {
        // Every slot is counted at SLOT_LIMIT, so for kinds with smaller stacks less than this can
        // actually fit.
        return (long) SLOT_LIMIT * maxKinds;
    }

    public int maxKinds() {
        return maxKinds;
    }

    public long total() {
        long sum = 0;
        for (Entry e : entries) {
            sum += e.count;
        }
        return sum;
    }

    /** Number of additional items this queue can accept right now. */
    public long free() {
        // Free slots count at SLOT_LIMIT, existing entries at their own kind's limit. For example,
        // 3 slots with one entry of 10 items at limit 16 gives 2*64 + 6 = 134.
        long free = (long) Math.max(0, maxKinds - entries.size()) * SLOT_LIMIT;
        for (Entry e : entries) {
            free += Math.max(0, slotLimit(e.prototype) - e.count);
        }
        return free;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int kinds() {
        return entries.size();
    }

    /** The entry's kind at {@code index} (insertion order). Never empty. */
    public ItemStack prototype(int index) {
        return entries.get(index).prototype;
    }

    public long count(int index) {
        return entries.get(index).count;
    }

    /** The oldest kind. */
    public ItemStack firstPrototype() {
        return entries.isEmpty() ? ItemStack.EMPTY : entries.getFirst().prototype;
    }

    public long firstCount() {
        return entries.isEmpty() ? 0 : entries.getFirst().count;
    }

    private static boolean same(Entry entry, ItemStack stack) {
        return ItemStack.isSameItemSameComponents(entry.prototype, stack);
    }

    public long countOf(ItemStack stack) {
        long count = 0;
        for (Entry e : entries) {
            if (same(e, stack)) {
                count += e.count;
            }
        }
        return count;
    }

    /** Room left inside {@code stack}'s own existing slots. */
    private long roomInOwnSlots(ItemStack stack) {
        long limit = slotLimit(stack);
        long room = 0;
        for (Entry e : entries) {
            if (same(e, stack)) {
                room += Math.max(0, limit - e.count);
            }
        }
        return room;
    }

    private int freeSlots() {
        return Math.max(0, maxKinds - entries.size());
    }

    /** How many of {@code stack}'s kind fit given free slots and room. */
    public long acceptable(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        // For example, limit 16, one same-kind entry holding 10, and 2 free slots: 6 + 2*16 = 38.
        return roomInOwnSlots(stack) + freeSlots() * slotLimit(stack);
    }

    /** Inserts up to {@code amount} items of {@code stack}'s kind; returns the amount accepted. */
    public long insert(ItemStack stack, long amount, boolean simulate) {
        // The amount is clamped up front, so the commit below always places exactly accepted items
        // without running out of slots.
        long accepted = Math.min(amount, acceptable(stack));
        if (accepted <= 0) {
            return 0;
        }
        if (!simulate) {
            long limit = slotLimit(stack);
            long left = accepted;
            for (Entry e : entries) {
                if (left > 0 && same(e, stack)) {
                    long put = Math.min(left, Math.max(0, limit - e.count));
                    e.count += put;
                    left -= put;
                }
            }
            // remaining into new slots, one slot limit at a time
            while (left > 0) {
                long put = Math.min(left, limit);
                // The prototype is stored with count 1. The real amount lives only in Entry.count.
                entries.add(new Entry(stack.copyWithCount(1), put));
                left -= put;
            }
            onChange.run();
        }
        return accepted;
    }

    /** Inserts everything that fits, returns the remainder. */
    public ItemStack insert(ItemStack stack, boolean simulate) {
        long inserted = insert(stack, stack.getCount(), simulate);
        // The cast is in range because inserted never exceeds the stack's int count. For example,
        // 40 offered with 25 accepted returns 15.
        return inserted >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount((int) (stack.getCount() - inserted));
    }

    public long remove(int index, long amount, boolean simulate) {
        if (index < 0 || index >= entries.size() || amount <= 0) {
            return 0;
        }
        Entry entry = entries.get(index);
        long removed = Math.min(amount, entry.count);
        if (!simulate && removed > 0) {
            entry.count -= removed;
            if (entry.count <= 0) {
                // An emptied entry is removed, which shifts later indices down by one.
                entries.remove(index);
            }
            onChange.run();
        }
        return removed;
    }

    public long remove(ItemStack kind, long amount, boolean simulate) {
        long removed = 0;
        // Walking from the end means that removing an emptied entry never shifts an unvisited
        // index. The newest entries drain first.
        for (int i = entries.size() - 1; i >= 0 && removed < amount; i--) {
            if (same(entries.get(i), kind)) {
                removed += remove(i, amount - removed, simulate);
            }
        }
        return removed;
    }

    /** Whether ALL of the given item stacks can be stored simultaneously. */
    public boolean canFitAll(List<ItemStack> results) {
        // group by kind, count the leftover (needs more slots) per kind
        List<ItemStack> kinds = new ArrayList<>();
        List<Long> needed = new ArrayList<>();
        for (ItemStack result : results) {
            if (result.isEmpty()) {
                continue;
            }
            int k = 0;
            while (k < kinds.size() && !ItemStack.isSameItemSameComponents(kinds.get(k), result)) {
                k++;
            }
            if (k == kinds.size()) {
                kinds.add(result);
                needed.add(0L);
            }
            // Counts of all results of one kind are summed, so they compete for the same room.
            needed.set(k, needed.get(k) + result.getCount());
        }
        long slotsNeeded = 0;
        for (int k = 0; k < kinds.size(); k++) {
            // For example, 70 leftover at limit 64 needs (70 + 63) / 64 = 2 new slots.
            long rest = needed.get(k) - roomInOwnSlots(kinds.get(k));
            if (rest > 0) {
                long limit = slotLimit(kinds.get(k));
                slotsNeeded += (rest + limit - 1) / limit;
            }
        }
        return slotsNeeded <= freeSlots();
    }

    /** How often one operation producing {@code perOperation} items fits. */
    public long operationsThatFit(ItemStack perOperation) {
        if (perOperation.isEmpty()) {
            return Long.MAX_VALUE;
        }
        // Floor division, so only whole operations count. For example, 100 acceptable at 30 per
        // operation gives 3.
        return acceptable(perOperation) / perOperation.getCount();
    }

    public void clear() {
        if (!entries.isEmpty()) {
            entries.clear();
            onChange.run();
        }
    }

    /** Expands the queue into max-stack-size item stacks. */
    public List<ItemStack> toStacks() {
        List<ItemStack> out = new ArrayList<>();
        for (Entry e : entries) {
            long left = e.count;
            while (left > 0) {
                // For example, 100 items with max stack 64 become 64 + 36. Math.max guards a max
                // stack size of 0.
                int n = (int) Math.min(left, Math.max(1, e.prototype.getMaxStackSize()));
                out.add(e.prototype.copyWithCount(n));
                left -= n;
            }
        }
        return out;
    }

    public boolean anyMatch(Predicate<ItemStack> predicate) {
        return entries.stream().anyMatch(e -> predicate.test(e.prototype));
    }

    /** Snapshot (deep copy) of all entries. */
    public Object snapshot() {
        List<Entry> copy = new ArrayList<>(entries.size());
        for (Entry e : entries) {
            // Prototypes are copied, so the snapshot and the live queue share no stacks.
            copy.add(new Entry(e.prototype.copy(), e.count));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    public void restore(Object snapshot) {
        entries.clear();
        for (Entry e : (List<Entry>) snapshot) {
            entries.add(new Entry(e.prototype.copy(), e.count));
        }
        onChange.run();
    }

    public ListTag save(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag tag = new CompoundTag();
            tag.put("item", TagStacks.save(registries, e.prototype));
            tag.putLong("count", e.count);
            list.add(tag);
        }
        return list;
    }

    /**
     * Load does not run onChange. Empty prototypes, non-positive counts and entries beyond
     * maxKinds are skipped. Counts are not clamped to the slot limit.
     */
    public void load(ListTag list, HolderLookup.Provider registries) {
        entries.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompoundOrEmpty(i);
            ItemStack prototype = TagStacks.parse(registries, tag.getCompoundOrEmpty("item"));
            long count = tag.getLongOr("count", 0);
            if (!prototype.isEmpty() && count > 0 && entries.size() < maxKinds) {
                entries.add(new Entry(prototype.copyWithCount(1), count));
            }
        }
    }

    private static final class Entry {
        final ItemStack prototype;
        long count;

        Entry(ItemStack prototype, long count) {
            this.prototype = prototype;
            this.count = count;
        }
    }
}
