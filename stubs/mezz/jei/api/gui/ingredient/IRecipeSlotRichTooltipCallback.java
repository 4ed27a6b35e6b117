// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback (integration API), written from the mod's callers.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

/** Adds lines to a slot's tooltip. */
@FunctionalInterface
public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView recipeSlotView, ITooltipBuilder tooltip);
}
