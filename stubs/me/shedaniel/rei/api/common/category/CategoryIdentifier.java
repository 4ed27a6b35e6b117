// Stand-in for REI's me.shedaniel.rei.api.common.category.CategoryIdentifier (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;

import net.minecraft.resources.Identifier;

/** The id of a display category, typed by the displays it shows. */
public record CategoryIdentifier<D extends Display>(Identifier identifier) {
    public static <D extends Display> CategoryIdentifier<D> of(Identifier identifier) {
        return new CategoryIdentifier<>(identifier);
    }
}
