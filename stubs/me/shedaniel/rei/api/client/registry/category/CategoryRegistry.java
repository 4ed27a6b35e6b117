// Stand-in for REI's me.shedaniel.rei.api.client.registry.category.CategoryRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.category;

import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the categories plugins register and the workstations of each. */
public final class CategoryRegistry {
    /**
     * Unlike REI, where this registry is an interface reached through getInstance, this stub is a
     * plain class.
     */
    private final Map<CategoryIdentifier<?>, DisplayCategory<?>> categories = new LinkedHashMap<>();
    private final Map<CategoryIdentifier<?>, List<EntryStack<?>>> workstations = new HashMap<>();

    public void add(DisplayCategory<?> category) {
        categories.put(category.getCategoryIdentifier(), category);
    }

    public void addWorkstations(CategoryIdentifier<?> category, EntryStack<?>... stations) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).addAll(List.of(stations));
    }

    public List<DisplayCategory<?>> getCategories() {
        return List.copyOf(categories.values());
    }

    public List<EntryStack<?>> getWorkstations(CategoryIdentifier<?> category) {
        return List.copyOf(workstations.getOrDefault(category, List.of()));
    }
}
