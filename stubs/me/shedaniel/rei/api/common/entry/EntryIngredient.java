// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryIngredient (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.entry;

import java.util.AbstractList;
import java.util.List;

/** The alternatives of one recipe slot. */
public final class EntryIngredient extends AbstractList<EntryStack<?>> {
    /**
     * Unlike REI, where EntryIngredient is an interface, this stub is a final class.
     */
    private static final EntryIngredient EMPTY = new EntryIngredient(List.of());

    private final List<EntryStack<?>> stacks;

    private EntryIngredient(List<EntryStack<?>> stacks) {
        this.stacks = stacks;
    }

    public static EntryIngredient of(List<? extends EntryStack<?>> stacks) {
        return new EntryIngredient(List.copyOf(stacks));
    }

    public static EntryIngredient empty() {
        return EMPTY;
    }

    @Override
    public EntryStack<?> get(int index) {
        return stacks.get(index);
    }

    @Override
    public int size() {
        return stacks.size();
    }
}
