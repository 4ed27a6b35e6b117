// Stand-in for REI's me.shedaniel.rei.api.client.view.ViewSearchBuilder (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.view;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;

import java.util.ArrayList;
import java.util.List;

/** A request to open REI's recipe view; the last opened one is kept (the view is not drawn). */
public final class ViewSearchBuilder {
    private static ViewSearchBuilder lastOpened;

    private final List<CategoryIdentifier<?>> categories = new ArrayList<>();

    private ViewSearchBuilder() {}

    public static ViewSearchBuilder builder() {
        return new ViewSearchBuilder();
    }

    public static ViewSearchBuilder lastOpened() {
        return lastOpened;
    }

    public ViewSearchBuilder addCategory(CategoryIdentifier<?> category) {
        categories.add(category);
        return this;
    }

    public List<CategoryIdentifier<?>> getCategories() {
        return List.copyOf(categories);
    }

    /** Opens the view; a search with no category opens nothing. */
    public boolean open() {
        if (categories.isEmpty()) {
            return false;
        }
        lastOpened = this;
        return true;
    }
}
