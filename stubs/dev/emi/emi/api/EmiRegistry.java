// Stand-in for EMI's dev.emi.emi.api.EmiRegistry (integration API), written from the mod's callers.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStackInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.crafting.RecipeMap;

/**
 * Keeps what plugins register on one EMI reload: categories, workstations, recipes and stack providers. The newest
 * registry is the one {@link EmiApi} reads.
 */
public final class EmiRegistry {
    private final RecipeMap recipeManager;
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new HashMap<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final List<EmiStackProvider<Screen>> stackProviders = new ArrayList<>();

    /** @param recipeManager the client's synced recipes */
    public EmiRegistry(RecipeMap recipeManager) {
        this.recipeManager = recipeManager;
        EmiApi.recipeManager = new EmiRecipeManager(this);
    }

    public RecipeMap getRecipeManager() {
        return recipeManager;
    }

    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public void addGenericStackProvider(EmiStackProvider<Screen> provider) {
        stackProviders.add(provider);
    }

    /** What the first provider that finds a stack gives for the screen at (x, y); EMPTY when none does. */
    public EmiStackInteraction getStackAt(Screen screen, int x, int y) {
        for (EmiStackProvider<Screen> provider : stackProviders) {
            EmiStackInteraction found = provider.getStackAt(screen, x, y);
            if (!found.stack().getEmiStacks().isEmpty()) {
                return found;
            }
        }
        return EmiStackInteraction.EMPTY;
    }

    public List<EmiRecipeCategory> getCategories() {
        return List.copyOf(categories);
    }

    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return List.copyOf(workstations.getOrDefault(category, List.of()));
    }

    public List<EmiRecipe> getRecipes(EmiRecipeCategory category) {
        return recipes.stream().filter(r -> r.getCategory() == category).toList();
    }
}
