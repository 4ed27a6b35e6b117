// Stand-in for EMI's dev.emi.emi.api.EmiApi (integration API), written from the mod's callers.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;

/** EMI's entry points for other mods; it keeps the category last displayed (the screen is not drawn). */
public final class EmiApi {
    static EmiRecipeManager recipeManager = new EmiRecipeManager(null);
    private static EmiRecipeCategory displayed;

    private EmiApi() {}

    public static EmiRecipeManager getRecipeManager() {
        return recipeManager;
    }

    public static void displayRecipeCategory(EmiRecipeCategory category) {
        displayed = category;
    }

    public static EmiRecipeCategory getDisplayedCategory() {
        return displayed;
    }
}
