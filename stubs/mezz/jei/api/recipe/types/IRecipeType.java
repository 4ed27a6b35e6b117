// Stand-in for JEI's mezz.jei.api.recipe.types.IRecipeType (integration API), written from the mod's callers.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

/** A recipe type as JEI's runtime knows it. */
public interface IRecipeType<T> {
    Identifier getUid();
}
