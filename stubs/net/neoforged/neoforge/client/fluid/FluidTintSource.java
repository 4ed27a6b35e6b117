// Stand-in for NeoForge's fluid tint source of a fluid model (client), written from the mod's callers.
package net.neoforged.neoforge.client.fluid;

import net.neoforged.neoforge.fluids.FluidStack;

/** The ARGB tint of a fluid drawn as a stack. */
@FunctionalInterface
public interface FluidTintSource {
    int colorAsStack(FluidStack stack);
}
