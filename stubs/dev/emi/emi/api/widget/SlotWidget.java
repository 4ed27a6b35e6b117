// Stand-in for EMI's dev.emi.emi.api.widget.SlotWidget (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A slot on a recipe's page and the lines appended to its tooltip. */
public final class SlotWidget extends Widget {
    private final List<Component> tooltip = new ArrayList<>();

    SlotWidget(EmiIngredient stack, int x, int y) {
    }

    public SlotWidget drawBack(boolean drawBack) {
        return this;
    }

    /** Marks the slot as a result of the recipe, so EMI can show it and fill it from the recipe. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        return this;
    }

    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    /** The lines EMI shows under the stack's own tooltip. */
    public List<Component> getTooltip() {
        return List.copyOf(tooltip);
    }
}
