// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.ScreenRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.client.gui.screens.Screen;

/** Keeps the focused-stack providers plugins register and asks them for the entry under the mouse. */
public final class ScreenRegistry {
    private final List<FocusedStackProvider> providers = new ArrayList<>();

    public void registerFocusedStack(FocusedStackProvider provider) {
        providers.add(provider);
    }

    /** The entry of the first provider that answers for the screen at the mouse, or null when none does. */
    public EntryStack<?> getFocusedStack(Screen screen, Point mouse) {
        for (FocusedStackProvider provider : providers) {
            EntryStack<?> stack = provider.provide(screen, mouse).object();
            if (stack != null) {
                return stack;
            }
        }
        return null;
    }
}
