package prisaro.tank;

import prisaro.machine.transfer.FluidTanks;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Exposes a creative tank's stored fluid as one tank with creative capacity. Drains hand out copies of
 * the stored fluid without ever changing it.
 *
 * An empty stored stack accepts any fluid when filling is allowed; the picker then receives it. Drains
 * from an empty stack give nothing.
 */
public final class CreativeFluidHandler implements FluidTanks {

    private final Supplier<FluidStack> stored;
    private final Consumer<FluidStack> picker;
    private final BooleanSupplier fills;
    private final boolean drains;

    public CreativeFluidHandler(final Supplier<FluidStack> stored, final Consumer<FluidStack> picker,
                                final BooleanSupplier fills, final boolean drains) {
        this.stored = stored;
        this.picker = picker;
        this.fills = fills;
        this.drains = drains;
    }

    /** Handler for the creative tank block — chamber 0 is the whole tank. */
    public static CreativeFluidHandler forPlayer(final DimensionalTankBlockEntity be) {
        return new CreativeFluidHandler(() -> be.chamber(0), be::setCreativeFluid, () -> true, true);
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(final int tank) {
        // Returns a copy, so callers can change the returned stack without touching the stored
        // fluid.
        return stored.get().copy();
    }

    @Override
    public int getTankCapacity(final int tank) {
        return TankKind.CREATIVE.capacity();
    }

    @Override
    public boolean isFluidValid(final int tank, final FluidStack stack) {
        return true;
    }

    /** Accepts any fluid into an empty tank when allowed; consumes as much as offered. */
    @Override
    public int fill(final FluidStack resource, final FluidAction action) {
        // Fills only while the stored stack is empty, so once a fluid is set it never changes
        // through fill. A filled tank reports 0 accepted.
        if (resource.isEmpty() || !fills.getAsBoolean() || !stored.get().isEmpty()) return 0;
        // The picker runs only on execute, so a simulated fill leaves the tank unset. With a null
        // picker the fill is still reported as accepted.
        if (picker != null && action.execute()) picker.accept(resource);
        // The whole offered amount counts as taken. For example, offering 1000 returns 1000
        // whatever the stored amount is.
        return resource.getAmount();
    }

    /** Gives any requested amount of the stored fluid (never empties the tank). */
    @Override
    public FluidStack drain(final FluidStack resource, final FluidAction action) {
        final FluidStack stored = this.stored.get();
        // Fluid and components must both match; the stored amount is not compared.
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource)) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    /** Gives any requested amount of the stored fluid (never empties the tank). */
    @Override
    public FluidStack drain(final int maxDrain, final FluidAction action) {
        final FluidStack stored = this.stored.get();
        if (!drains || maxDrain <= 0 || stored.isEmpty()) return FluidStack.EMPTY;
        // The returned amount is the request, not the stored amount. For example, stored 1 and
        // request 1000 returns 1000. The action is ignored, so simulate and execute give the same
        // result.
        return stored.copyWithAmount(maxDrain);
    }
}
