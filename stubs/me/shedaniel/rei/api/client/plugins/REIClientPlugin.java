// Stand-in for REI's me.shedaniel.rei.api.client.plugins.REIClientPlugin (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;

/** An REI plugin run on the client; REI calls each hook on every reload. */
public interface REIClientPlugin {
    default void registerEntries(EntryRegistry registry) {}

    default void registerCategories(CategoryRegistry registry) {}

    default void registerDisplays(DisplayRegistry registry) {}

    default void registerScreens(ScreenRegistry registry) {}

    default void registerExclusionZones(ExclusionZones zones) {}
}
