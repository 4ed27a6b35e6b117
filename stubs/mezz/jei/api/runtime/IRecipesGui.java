// Stand-in for JEI's mezz.jei.api.runtime.IRecipesGui (integration API), written from the mod's callers.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.types.IRecipeType;

import java.util.List;

/** JEI's recipe screen; it keeps the recipe types it was last opened on (drawing is not done). */
public final class IRecipesGui {
    private List<IRecipeType<?>> shown = List.of();

    public void showTypes(List<IRecipeType<?>> recipeTypes) {
        shown = List.copyOf(recipeTypes);
    }

    public List<IRecipeType<?>> getShownTypes() {
        return shown;
    }
}
