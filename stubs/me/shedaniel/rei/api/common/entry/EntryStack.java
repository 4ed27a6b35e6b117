// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryStack (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One entry REI lists or shows in a slot: a value (an item stack, a fluid stack...) and extra tooltip lines. */
public final class EntryStack<T> implements Renderer {
    private final T value;
    private final List<Component> tooltip = new ArrayList<>();

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** A new entry with the same value and its own copy of the tooltip lines (REI never changes the value). */
    public EntryStack<T> copy() {
        EntryStack<T> copy = new EntryStack<>(value);
        copy.tooltip.addAll(tooltip);
        return copy;
    }

    public EntryStack<T> tooltip(Component... lines) {
        tooltip.addAll(List.of(lines));
        return this;
    }

    public List<Component> getTooltipLines() {
        return List.copyOf(tooltip);
    }

    @Override
    public String toString() {
        return "EntryStack[" + value + "]";
    }
}
