// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipeCategory (integration API), written from the mod's callers.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.render.EmiRenderable;

import net.minecraft.resources.Identifier;

/** A page kind in EMI's recipe screen, by id, with its icon. */
public class EmiRecipeCategory {
    private final Identifier id;
    private final EmiRenderable icon;

    public EmiRecipeCategory(Identifier id, EmiRenderable icon) {
        this.id = id;
        this.icon = icon;
    }

    public Identifier getId() {
        return id;
    }

    public EmiRenderable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "EmiRecipeCategory[" + id + "]";
    }
}
