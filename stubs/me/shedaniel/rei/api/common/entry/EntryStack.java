// Stand-in for REI's me.shedaniel.rei.api.common.entry.EntryStack (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.entry;

import me.shedaniel.rei.api.client.gui.Renderer;

import net.minecraft.network.chat.Component;

/** One entry REI lists or shows in a slot: a value (an item stack, a fluid stack...). */
public final class EntryStack<T> implements Renderer {
    private final T value;

    public EntryStack(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** A new entry with the same value (REI never changes the value). */
    public EntryStack<T> copy() {
        return new EntryStack<>(value);
    }

    public EntryStack<T> tooltip(Component... lines) {
        return this;
    }

    @Override
    public String toString() {
        return "EntryStack[" + value + "]";
    }
}
