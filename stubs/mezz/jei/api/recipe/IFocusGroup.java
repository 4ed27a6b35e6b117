// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup (integration API), written from the mod's callers.
package mezz.jei.api.recipe;

/** The ingredients the player is looking up, handed to categories when they lay out a recipe. */
public interface IFocusGroup {
}
