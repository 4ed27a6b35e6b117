// Stand-in for NeoForge's net.neoforged.neoforge.transfer.fluid.FluidResource (host API), written from the mod's callers.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

/** A fluid with its data components, without an amount. Immutable. */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY, DataComponentPatch.EMPTY);

    private final Fluid fluid;
    private final DataComponentPatch components;

    private FluidResource(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    public static FluidResource of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new FluidResource(stack.getFluid(), stack.getComponentsPatch());
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    /** Same fluid and same components as the stack; the amount does not matter. */
    public boolean matches(FluidStack stack) {
        return isEmpty() ? stack.isEmpty()
                : !stack.isEmpty() && stack.getFluid() == fluid && stack.getComponentsPatch().equals(components);
    }

    public FluidStack toStack(int amount) {
        return isEmpty() || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid, amount, components);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidResource resource && resource.fluid == fluid && resource.components.equals(components);
    }

    @Override
    public int hashCode() {
        return 31 * fluid.hashCode() + components.hashCode();
    }

    @Override
    public String toString() {
        return "FluidResource[" + fluid + ", " + components + "]";
    }
}
