// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType (integration API), written from the mod's callers.
package mezz.jei.api.ingredients;

/** A kind of ingredient JEI knows (items, fluids...). */
public interface IIngredientType<T> {
}
