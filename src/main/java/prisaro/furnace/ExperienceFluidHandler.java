/*
 * Exposes stored experience to fluid handling as one drain-only tank of liquid experience. Filling
 * always takes nothing. The tank reports the stored amount in millibuckets, capped at
 * Integer.MAX_VALUE. Draining removes experience and runs the change callback only on an executed
 * drain that took something.
 */
package prisaro.furnace;

import prisaro.machine.transfer.FluidTanks;
import prisaro.registry.DfmFluids;

import net.neoforged.neoforge.fluids.FluidStack;

public final class ExperienceFluidHandler implements FluidTanks {
    private final StoredExperience experience;
    private final Runnable onChange;

    public ExperienceFluidHandler(StoredExperience experience, Runnable onChange) {
        this.experience = experience;
        this.onChange = onChange;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        // The stored amount in millibuckets may exceed int range, hence the cap.
        long mb = experience.availableMillibuckets();
        return mb <= 0L
                ? FluidStack.EMPTY
                : new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(),
                        (int) Math.min(Integer.MAX_VALUE, mb));
    }

    @Override
    public int getTankCapacity(int tank) {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return false;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return 0;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        // Empty requests and any other fluid drain nothing.
        if (resource.isEmpty() || !resource.is(DfmFluids.LIQUID_EXPERIENCE.get())) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        // Passing simulate through lets a simulated drain report the amount without touching the
        // store.
        long drained = experience.drain(maxDrain, action.simulate());
        if (drained <= 0L) {
            return FluidStack.EMPTY;
        }
        if (action.execute()) {
            onChange.run();
        }
        // The cast cannot overflow because drained never exceeds maxDrain, an int.
        return new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), (int) drained);
    }
}
