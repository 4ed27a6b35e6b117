// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.ScreenRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

import dev.architectury.event.CompoundEventResult;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/** Keeps the focused-stack providers and asks them in order, as REI does when a key is pressed over a screen. */
public final class ScreenRegistry {
    private final List<FocusedStackProvider> providers = new ArrayList<>();

    public void registerFocusedStack(FocusedStackProvider provider) {
        providers.add(provider);
    }

    /** The entry of the first provider that interrupts, or null when none does. */
    public EntryStack<?> getFocusedStack(Screen screen, Point mouse) {
        for (FocusedStackProvider provider : providers) {
            CompoundEventResult<EntryStack<?>> result = provider.provide(screen, mouse);
            if (result.interruptsFurtherEvaluation()) {
                return result.object();
            }
        }
        return null;
    }
}
