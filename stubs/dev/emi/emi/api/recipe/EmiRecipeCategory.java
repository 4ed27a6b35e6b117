// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory (integration API), written from the mod's callers.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.render.EmiRenderable;

import net.minecraft.resources.Identifier;

/** A page kind in EMI's recipe screen, by id. */
public class EmiRecipeCategory {
    private final Identifier id;

    public EmiRecipeCategory(Identifier id, EmiRenderable icon) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public String toString() {
        return "EmiRecipeCategory[" + id + "]";
    }
}
