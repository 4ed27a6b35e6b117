// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.ExclusionZonesProvider (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

import java.util.Collection;

import me.shedaniel.math.Rectangle;

/** The areas of a screen REI's overlay must keep clear of. */
@FunctionalInterface
public interface ExclusionZonesProvider<T> {
    Collection<Rectangle> provide(T screen);
}
