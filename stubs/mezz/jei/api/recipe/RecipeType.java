// Stand-in for JEI's mezz.jei.api.recipe.RecipeType (integration API), written from the mod's callers.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.resources.Identifier;

/** A recipe type by uid, with the class every recipe of it must be an instance of. */
public final class RecipeType<T> implements IRecipeType<T> {
    private final Identifier uid;
    private final Class<? extends T> recipeClass;

    private RecipeType(Identifier uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    @Override
    public Identifier getUid() {
        return uid;
    }

    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }

    @Override
    public String toString() {
        return "RecipeType[" + uid + "]";
    }
}
