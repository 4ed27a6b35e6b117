/*
 * Declares a tank-indexed fluid holder with a two-state action flag that separates trial runs from
 * real ones. It also holds a static helper that moves fluid between two holders: it simulates on
 * both sides first, so the real drain never asks for more than the destination said it could take.
 */
package prisaro.machine.transfer;

import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A machine-facing fluid holder compatibility layer.
 */
public interface FluidTanks {

    enum FluidAction {
        EXECUTE,
        SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }

        public boolean simulate() {
            return this == SIMULATE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    int fill(FluidStack resource, FluidAction action);

    FluidStack drain(FluidStack resource, FluidAction action);

    FluidStack drain(int maxDrain, FluidAction action);

    /**
     * Returns the fluid actually moved. Example: with maxAmount 1000, the source simulates 1000
     * out and the destination simulates 600 in, so the real drain asks for 600 and the returned
     * stack carries the real fill count.
     */
    static FluidStack move(FluidTanks destination, FluidTanks source, int maxAmount) {
        final FluidStack drainable = source.drain(maxAmount, FluidAction.SIMULATE);
        if (drainable.isEmpty()) {
            return FluidStack.EMPTY;
        }
        final int fillable = destination.fill(drainable, FluidAction.SIMULATE);
        if (fillable <= 0) {
            return FluidStack.EMPTY;
        }
        final FluidStack drained = source.drain(drainable.copyWithAmount(fillable), FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            return FluidStack.EMPTY;
        }
        final int filled = destination.fill(drained, FluidAction.EXECUTE);
        return drained.copyWithAmount(filled);
    }
}
