// Stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration (integration API), written from the mod's callers.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.types.IRecipeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the recipes plugins register, per recipe type. */
public final class IRecipeRegistration {
    private final Map<IRecipeType<?>, List<Object>> recipes = new HashMap<>();

    /** Every recipe must be an instance of the type's class (after erasure, so only the raw class is checked). */
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        for (T recipe : added) {
            if (!recipeType.getRecipeClass().isInstance(recipe)) {
                throw new IllegalArgumentException(recipe + " is not a recipe of " + recipeType);
            }
        }
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(added);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(IRecipeType<T> recipeType) {
        return (List<T>) List.copyOf(recipes.getOrDefault(recipeType, List.of()));
    }
}
