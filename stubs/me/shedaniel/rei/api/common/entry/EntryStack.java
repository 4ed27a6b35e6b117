// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryStack (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One entry REI lists or shows in a slot: a value (an item stack, a fluid stack...) and lines added to its tooltip. */
public final class EntryStack<T> implements Renderer {
    private final T value;
    private final List<Component> tooltip = new ArrayList<>();

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** A new entry with the same value (REI never changes the value) and tooltip lines. */
    public EntryStack<T> copy() {
        return new EntryStack<>(value).tooltip(tooltip.toArray(Component[]::new));
    }

    public EntryStack<T> tooltip(Component... lines) {
        tooltip.addAll(List.of(lines));
        return this;
    }

    /** The lines REI shows under the value's own tooltip. */
    public List<Component> getTooltip() {
        return List.copyOf(tooltip);
    }

    @Override
    public String toString() {
        return "EntryStack[" + value + "]";
    }
}
