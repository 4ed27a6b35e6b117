// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import java.util.Optional;
import net.minecraft.world.level.Level;

/** The server's recipes; the launcher fills it with the recipes decoded from the data packs (replaceRecipes). */
public class RecipeManager {
    private RecipeMap recipes = RecipeMap.EMPTY;

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        this.recipes = RecipeMap.create(recipes);
    }

    public RecipeMap recipeMap() {
        return recipes;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }
}
