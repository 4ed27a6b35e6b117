// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView (integration API), written from the mod's callers.
package mezz.jei.api.gui.ingredient;

/** One laid-out slot, handed to its tooltip callbacks. */
public interface IRecipeSlotView {
}
