// Stand-in for EMI's dev.emi.emi.api.stack.ListEmiIngredient (integration API), written from the mod's callers.
package dev.emi.emi.api.stack;

import java.util.List;

/** Several alternatives in one slot. */
public final class ListEmiIngredient implements EmiIngredient {
    private final List<EmiIngredient> ingredients;

    ListEmiIngredient(List<EmiIngredient> ingredients) {
        this.ingredients = ingredients;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return ingredients.stream().flatMap(i -> i.getEmiStacks().stream()).toList();
    }

    @Override
    public long getAmount() {
        return ingredients.getFirst().getAmount();
    }
}
