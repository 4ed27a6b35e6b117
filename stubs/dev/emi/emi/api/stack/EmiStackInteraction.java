// Stand-in for EMI's dev.emi.emi.api.stack.EmiStackInteraction (integration API), written from the mod's callers.
package dev.emi.emi.api.stack;

import dev.emi.emi.api.recipe.EmiRecipe;

/** What is under the mouse: a stack, the recipe it belongs to (or null), and whether EMI may click it. */
public record EmiStackInteraction(EmiIngredient stack, EmiRecipe recipeContext, boolean clickable) {
    public static final EmiStackInteraction EMPTY = new EmiStackInteraction(EmiStack.EMPTY, null, false);
}
