// Stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole (integration API), written from the mod's callers.
package mezz.jei.api.recipe;

/** Whether a slot's ingredient goes into the recipe or comes out of it. */
public enum RecipeIngredientRole {
    INPUT,
    OUTPUT
}
