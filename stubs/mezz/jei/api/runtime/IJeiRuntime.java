// Stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime (integration API), written from the mod's callers.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import java.util.List;

/** JEI once started: the recipe types of the registered categories, and the recipe screen. */
public final class IJeiRuntime {
    private final IRecipeManager recipeManager;
    private final IRecipesGui recipesGui = new IRecipesGui();

    public IJeiRuntime(List<IRecipeCategory<?>> categories) {
        this.recipeManager = new IRecipeManager(categories.stream().<IRecipeType<?>>map(IRecipeCategory::getRecipeType).toList());
    }

    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }

    public IRecipesGui getRecipesGui() {
        return recipesGui;
    }
}
