// Stand-in for EMI's dev.emi.emi.api.widget.SlotWidget (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A slot on a recipe's page: what it shows, where, and its extra tooltip lines. */
public final class SlotWidget extends Widget {
    private final EmiIngredient stack;
    private final int x;
    private final int y;
    private final List<Component> tooltip = new ArrayList<>();
    private boolean drawBack = true;
    private EmiRecipe recipe;

    SlotWidget(EmiIngredient stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public SlotWidget drawBack(boolean drawBack) {
        this.drawBack = drawBack;
        return this;
    }

    /** Marks the slot as a result of the recipe, so EMI can show it and fill it from the recipe. */
    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    public EmiIngredient getStack() {
        return stack;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean drawsBack() {
        return drawBack;
    }

    public EmiRecipe getRecipe() {
        return recipe;
    }

    public List<Component> getTooltip() {
        return List.copyOf(tooltip);
    }
}
