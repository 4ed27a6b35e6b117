// Stand-in for JEI's mezz.jei.api.registration.IRecipeCategoryRegistration (integration API), written from the mod's callers.
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

import java.util.ArrayList;
import java.util.List;

/** Keeps the categories plugins register. */
public final class IRecipeCategoryRegistration {
    private final IJeiHelpers helpers;
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public IRecipeCategoryRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    /**
     * This stub accepts an empty call and a second category with an already registered recipe
     * type. JEI's own registration throws on both.
     */
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        categories.addAll(List.of(added));
    }

    public List<IRecipeCategory<?>> getCategories() {
        return List.copyOf(categories);
    }
}
