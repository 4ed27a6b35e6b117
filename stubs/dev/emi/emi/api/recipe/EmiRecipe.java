// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe (integration API), written from the mod's callers.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

/** One recipe as EMI shows it. */
public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    List<EmiIngredient> getInputs();

    List<EmiStack> getOutputs();

    void addWidgets(WidgetHolder widgets);
}
