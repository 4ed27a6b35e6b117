// Stand-in for Architectury's dev.architectury.fluid.FluidStack (integration API), written from the mod's callers.
package dev.architectury.fluid;

import net.minecraft.world.level.material.Fluid;

/** A fluid and an amount in millibuckets, as REI's fluid entries hold them. */
public final class FluidStack {
    private final Fluid fluid;
    private final long amount;

    private FluidStack(Fluid fluid, long amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public static FluidStack create(Fluid fluid, long amount) {
        return new FluidStack(fluid, amount);
    }

    public Fluid getFluid() {
        return fluid;
    }

    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " mB " + fluid;
    }
}
