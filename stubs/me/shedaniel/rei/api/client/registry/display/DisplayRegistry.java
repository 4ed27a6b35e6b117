// Stand-in for REI's me.shedaniel.rei.api.client.registry.display.DisplayRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.display;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

import java.util.ArrayList;
import java.util.List;

/** Keeps the displays plugins register. */
public final class DisplayRegistry {
    private final List<Display> displays = new ArrayList<>();

    public void add(Display display) {
        displays.add(display);
    }

    public List<Display> getDisplays(CategoryIdentifier<?> category) {
        return displays.stream().filter(d -> d.getCategoryIdentifier().equals(category)).toList();
    }
}
