// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.FocusedStackProvider (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

import dev.architectury.event.CompoundEventResult;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.client.gui.screens.Screen;

/** Finds the entry under the mouse on a screen. */
@FunctionalInterface
public interface FocusedStackProvider {
    CompoundEventResult<EntryStack<?>> provide(Screen screen, Point mouse);
}
