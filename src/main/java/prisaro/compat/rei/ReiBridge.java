/*
 * Opens REI's recipe view limited to the given categories, wrapping each identifier as a
 * CategoryIdentifier and adding all of them to one search before opening it.
 */
package prisaro.compat.rei;

import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;

import net.minecraft.resources.Identifier;

/** Opens REI on the given categories. */
public final class ReiBridge {

    private ReiBridge() {
    }

    public static void show(Identifier... categories) {
        var search = ViewSearchBuilder.builder();
        for (var category : categories) {
            search.addCategory(CategoryIdentifier.of(category));
        }
        search.open();
    }
}
