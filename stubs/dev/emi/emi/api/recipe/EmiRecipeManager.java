// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeManager (integration API), written from the mod's callers.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.EmiRegistry;

import java.util.List;

/** What EMI knows after a reload: the categories of the registry it was built from (none before the first). */
public final class EmiRecipeManager {
    private final EmiRegistry registry;

    public EmiRecipeManager(EmiRegistry registry) {
        this.registry = registry;
    }

    public List<EmiRecipeCategory> getCategories() {
        return registry == null ? List.of() : registry.getCategories();
    }
}
