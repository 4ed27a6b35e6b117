// Stand-in for JEI's mezz.jei.api.neoforge.NeoForgeTypes (integration API), written from the mod's callers.
package mezz.jei.api.neoforge;

import mezz.jei.api.ingredients.IIngredientType;

import net.neoforged.neoforge.fluids.FluidStack;

/** The ingredient types JEI adds on NeoForge. */
public final class NeoForgeTypes {
    public static final IIngredientType<FluidStack> FLUID_STACK = new IIngredientType<>() {};

    private NeoForgeTypes() {}
}
