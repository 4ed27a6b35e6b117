// Stand-in for REI's me.shedaniel.rei.api.client.gui.widgets.Slot (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A slot widget: its bounds, the entries it shows, and how it is marked and drawn. */
public final class Slot extends Widget {
    private final Rectangle bounds;
    private final List<EntryStack<?>> entries = new ArrayList<>();
    private boolean background = true;
    private boolean highlight = true;
    private boolean input;
    private boolean output;

    Slot(Rectangle bounds) {
        this.bounds = bounds;
    }

    public Slot entries(Collection<? extends EntryStack<?>> added) {
        entries.addAll(added);
        return this;
    }

    public Slot disableBackground() {
        background = false;
        return this;
    }

    public Slot disableHighlight() {
        highlight = false;
        return this;
    }

    public Slot markInput() {
        input = true;
        return this;
    }

    public Slot markOutput() {
        output = true;
        return this;
    }

    /** The entry shown now: the first one (an empty item when the slot has none). */
    public EntryStack<?> getCurrentEntry() {
        return entries.isEmpty() ? EntryStacks.of(ItemStack.EMPTY) : entries.getFirst();
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public List<EntryStack<?>> getEntries() {
        return List.copyOf(entries);
    }

    public boolean isBackgroundEnabled() {
        return background;
    }

    public boolean isHighlightEnabled() {
        return highlight;
    }

    public boolean isInput() {
        return input;
    }

    public boolean isOutput() {
        return output;
    }
}
