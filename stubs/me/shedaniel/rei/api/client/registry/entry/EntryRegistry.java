// Stand-in for REI's me.shedaniel.rei.api.client.registry.entry.EntryRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.entry;

import me.shedaniel.rei.api.common.entry.EntryStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/** REI's entry list, in order; it starts with the entries the host lists (every item). */
public final class EntryRegistry {
    private final List<EntryStack<?>> entries;

    public EntryRegistry(Collection<? extends EntryStack<?>> initial) {
        this.entries = new ArrayList<>(initial);
    }

    public void removeEntryIf(Predicate<? super EntryStack<?>> filter) {
        entries.removeIf(filter);
    }

    /** Inserts the stacks right after the first entry equal to {@code after}, or at the end when there is none. */
    public void addEntriesAfter(EntryStack<?> after, Collection<? extends EntryStack<?>> stacks) {
        int index = entries.size();
        for (int i = 0; i < entries.size(); i++) {
            if (same(entries.get(i).getValue(), after.getValue())) {
                index = i + 1;
                break;
            }
        }
        entries.addAll(index, stacks);
    }

    public List<EntryStack<?>> getEntries() {
        return List.copyOf(entries);
    }

    private static boolean same(Object a, Object b) {
        return a instanceof ItemStack x && b instanceof ItemStack y ? ItemStack.isSameItemSameComponents(x, y) : Objects.equals(a, b);
    }
}
