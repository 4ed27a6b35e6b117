// Stand-in for REI's me.shedaniel.rei.api.common.display.Display (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.display;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** One recipe as REI shows it. */
public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    Optional<Identifier> getDisplayLocation();

    /** How the display is sent between server and client; null when it is not. */
    DisplaySerializer<?> getSerializer();
}
