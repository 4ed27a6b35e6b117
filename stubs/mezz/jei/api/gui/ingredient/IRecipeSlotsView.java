// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView (integration API), written from the mod's callers.
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of a recipe, handed to a category when it draws. */
public interface IRecipeSlotsView {
}
