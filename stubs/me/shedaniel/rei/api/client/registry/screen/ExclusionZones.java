// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.ExclusionZones (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.shedaniel.math.Rectangle;

/** Keeps the exclusion-zone providers per screen class and gathers the zones of a screen. */
public final class ExclusionZones {
    private final List<Map.Entry<Class<?>, ExclusionZonesProvider<?>>> providers = new ArrayList<>();

    public <T> void register(Class<T> screenClass, ExclusionZonesProvider<T> provider) {
        providers.add(Map.entry(screenClass, provider));
    }

    @SuppressWarnings("unchecked")
    public List<Rectangle> getExclusionZones(Object screen) {
        List<Rectangle> zones = new ArrayList<>();
        for (Map.Entry<Class<?>, ExclusionZonesProvider<?>> entry : providers) {
            if (entry.getKey().isInstance(screen)) {
                zones.addAll(((ExclusionZonesProvider<Object>) entry.getValue()).provide(screen));
            }
        }
        return zones;
    }
}
