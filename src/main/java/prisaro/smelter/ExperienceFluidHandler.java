/*
 * Presents a StoredExperience as a single tank of liquid experience that can only be drained.
 * Fills are always refused. Drains of liquid experience go to the store in whole millibuckets, and
 * onChange runs after each executed drain that removed something.
 */
package prisaro.smelter;

import prisaro.registry.DfmFluids;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class ExperienceFluidHandler implements IFluidHandler {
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
        // The store holds a long, so the reported amount is capped at Integer.MAX_VALUE. An empty
        // store reports FluidStack.EMPTY.
        long mb = experience.availableMillibuckets();
        return mb <= 0 ? FluidStack.EMPTY
                : new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), (int) Math.min(Integer.MAX_VALUE, mb));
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
        // A fluid-typed drain works only for liquid experience. An empty request or any other
        // fluid drains nothing.
        if (resource.isEmpty() || !resource.is(DfmFluids.LIQUID_EXPERIENCE.get())) {
            return FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        // The store caps the request at what it has and changes its value only when simulate is
        // false.
        long drained = experience.drain(maxDrain, action.simulate());
        if (drained <= 0L) {
            return FluidStack.EMPTY;
        }
        // Simulated drains skip onChange, so the owner is told only about real changes.
        if (action.execute()) {
            onChange.run();
        }
        // The cast to int is safe because the store never returns more than maxDrain, which is an
        // int.
        return new FluidStack(DfmFluids.LIQUID_EXPERIENCE.get(), (int) drained);
    }
}
