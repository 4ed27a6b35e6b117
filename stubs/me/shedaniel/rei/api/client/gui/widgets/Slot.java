// Stand-in for REI's me.shedaniel.rei.api.client.gui.widgets.Slot (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A slot widget and the entries it shows. */
public final class Slot extends Widget {
    private final List<EntryStack<?>> entries = new ArrayList<>();

    Slot(Rectangle bounds) {
    }

    public Slot entries(Collection<? extends EntryStack<?>> added) {
        entries.addAll(added);
        return this;
    }

    public Slot disableBackground() {
        return this;
    }

    public Slot disableHighlight() {
        return this;
    }

    public Slot markInput() {
        return this;
    }

    public Slot markOutput() {
        return this;
    }

    /** The entry shown now: the first one (an empty item when the slot has none). */
    public EntryStack<?> getCurrentEntry() {
        return entries.isEmpty() ? EntryStacks.of(ItemStack.EMPTY) : entries.getFirst();
    }
}
