/*
 * Exposes one chamber of a tank channel as a single-tank fluid handler. Every call fetches the
 * channel again from the supplier, and a null channel makes reads empty and transfers zero.
 * Filling needs an empty chamber or the same fluid and components, and is capped at the chamber
 * capacity. Draining by stack checks the fluid match, then hands off to draining by amount, which
 * alone checks the drain flag.
 */
package prisaro.tank;

import prisaro.machine.transfer.FluidTanks;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.neoforged.neoforge.fluids.FluidStack;

/**
 * FluidTanks view of a single chamber of a tank channel.
 */
public final class ChamberFluidHandler implements FluidTanks {
    /**
     * Resolved on every call, so the handler follows whatever channel the supplier currently
     * returns.
     */
    private final Supplier<TankChannels.Channel> channel;
    private final int chamber;
    private final BooleanSupplier fills;
    private final boolean drains;

    public ChamberFluidHandler(Supplier<TankChannels.Channel> channel, int chamber,
                               boolean fills, boolean drains) {
        // Wraps the fixed flag in a supplier that always returns it.
        this(channel, chamber, () -> fills, drains);
    }

    /**
     * Filling is checked through the supplier on every call; draining is fixed at construction.
     */
    public ChamberFluidHandler(Supplier<TankChannels.Channel> channel, int chamber,
                               BooleanSupplier fills, boolean drains) {
        this.channel = channel;
        this.chamber = chamber;
        this.fills = fills;
        this.drains = drains;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        TankChannels.Channel c = channel.get();
        // Returns a copy so that changes made by the caller do not alter the stored stack.
        return c == null ? FluidStack.EMPTY : c.get(chamber).copy();
    }

    @Override
    public int getTankCapacity(int tank) {
        // The tank index is ignored, since only one tank is reported.
        return TankKind.CHAMBER_CAPACITY;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        TankChannels.Channel c = channel.get();
        if (c == null || resource.isEmpty() || !fills.getAsBoolean()) return 0;
        FluidStack stored = c.get(chamber);
        if (!stored.isEmpty() && !FluidStack.isSameFluidSameComponents(stored, resource)) return 0;
        // Takes the smaller of the offer and the free space; with 800 stored of a 1000 capacity, a
        // 500 offer gives 200.
        int amount = Math.min(resource.getAmount(), TankKind.CHAMBER_CAPACITY - stored.getAmount());
        if (amount <= 0) return 0;
        // In simulate mode nothing is stored, but the same amount is still returned.
        if (action.execute()) c.set(chamber, resource.copyWithAmount(stored.getAmount() + amount));
        return amount;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        TankChannels.Channel c = channel.get();
        if (c == null || resource.isEmpty()
                || !FluidStack.isSameFluidSameComponents(c.get(chamber), resource)) return FluidStack.EMPTY;
        // The drain flag and the amount limits are applied by the delegate.
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        TankChannels.Channel c = channel.get();
        if (!drains || c == null || maxDrain <= 0) return FluidStack.EMPTY;
        FluidStack stored = c.get(chamber);
        if (stored.isEmpty()) return FluidStack.EMPTY;
        int amount = Math.min(maxDrain, stored.getAmount());
        FluidStack drained = stored.copyWithAmount(amount);
        if (action.execute()) {
            // A full drain stores EMPTY rather than a zero-amount stack.
            c.set(chamber, stored.getAmount() == amount ? FluidStack.EMPTY
                    : stored.copyWithAmount(stored.getAmount() - amount));
        }
        return drained;
    }
}
