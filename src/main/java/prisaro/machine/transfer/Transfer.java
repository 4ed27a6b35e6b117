/*
 * Bridges the machines' own item, energy and fluid interfaces with the resource-handler transfer
 * API, in both directions. The expose methods wrap a machine holder in records that answer
 * transactional calls by simulating on the holder, recording a journal snapshot, then applying the
 * real operation, so an aborted transaction can restore state through the journal. The reverse
 * adapters wrap a handler in the local interfaces, opening a nested transaction per call and
 * committing only non-simulated calls. A handler that is already an exposed record is unwrapped to
 * its holder rather than wrapped twice.
 */
package prisaro.machine.transfer;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Utilities for exposing block entity-owned item, energy, and fluid storages to resource-handler transfer.
 */
public final class Transfer {

    private Transfer() {
    }

    /**
     * Tracks typed machine storage state for ResourceHandler transaction rollback.
     *
     * @param <S> snapshot type
     */
    public static final class Journal<S> extends SnapshotJournal<S> {

        /**
         * Captures the current machine state when the journal needs a snapshot for a transaction.
         */
        private final Supplier<S> snapshot;
        /**
         * Writes a captured snapshot back into the machine when a transaction that touched it is
         * reverted.
         */
        private final Consumer<S> restore;

        public Journal(Supplier<S> snapshot, Consumer<S> restore) {
            this.snapshot = snapshot;
            this.restore = restore;
        }

        @Override
        protected S createSnapshot() {
            return snapshot.get();
        }

        @Override
        protected void revertToSnapshot(S snapshot) {
            restore.accept(snapshot);
        }
    }

    /**
     * Exposes a machine item holder through {@code ResourceHandler<ItemResource>}.
     */
    public static @Nullable ResourceHandler<ItemResource> exposeItems(@Nullable ItemSlots slots,
            SnapshotJournal<?> journal) {
        // A null holder yields null, so a capability provider can report absence directly.
        return slots == null ? null : new ExposedItems(slots, journal);
    }

    /**
     * Exposes a machine energy storage through the typed energy capability.
     */
    public static @Nullable EnergyHandler exposeEnergy(@Nullable EnergyStore store, SnapshotJournal<?> journal) {
        // Same null rule as the item exposure; the journal must cover the store's state for
        // rollback to work.
        return store == null ? null : new ExposedEnergy(store, journal);
    }

    /**
     * Exposes a machine fluid holder through {@code ResourceHandler<FluidResource>}.
     */
    public static @Nullable ResourceHandler<FluidResource> exposeFluids(@Nullable FluidTanks tanks,
            SnapshotJournal<?> journal) {
        return tanks == null ? null : new ExposedFluids(tanks, journal);
    }

    /**
     * Item view of a machine holder, where each holder slot is one handler index and amounts are
     * stack counts.
     */
    private record ExposedItems(ItemSlots slots, SnapshotJournal<?> journal) implements ResourceHandler<ItemResource> {

        @Override
        public int size() {
            return slots.getSlots();
        }

        @Override
        public ItemResource getResource(int index) {
            return ItemResource.of(slots.getStackInSlot(index));
        }

        @Override
        public long getAmountAsLong(int index) {
            // The amount is the live stack count in the slot, read fresh on each call.
            return slots.getStackInSlot(index).getCount();
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            final int limit = slots.getSlotLimit(index);
            // An empty resource reports the raw slot limit; otherwise the item's max stack size
            // also caps it, e.g. limit 64 with a 16-stack item gives 16.
            return resource.isEmpty() ? limit : Math.min(limit, resource.getMaxStackSize());
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            // Empty resources are never valid; others are checked by the holder as a stack.
            return !resource.isEmpty() && slots.isItemValid(index, resource.toStack());
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            // The simulated remainder gives how many fit: offering 10 with 3 left over gives 7.
            final int fits = amount - slots.insertItem(index, resource.toStack(amount), true).getCount();
            if (fits <= 0) {
                return 0;
            }
            // The snapshot is taken before the real mutation and only once something will change,
            // so a rollback returns the holder to its state before this insert.
            journal.updateSnapshots(transaction);
            // The real insert is asked only for the simulated amount, and any leftover is
            // subtracted, so the return is what was actually placed.
            return fits - slots.insertItem(index, resource.toStack(fits), false).getCount();
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // The slot must already hold the requested resource; a different item is refused
            // before any simulation.
            if (resource.isEmpty() || amount <= 0 || !resource.matches(slots.getStackInSlot(index))) {
                return 0;
            }
            final ItemStack available = slots.extractItem(index, amount, true);
            // An empty or non-matching simulated result stops the call before the journal is
            // touched.
            if (available.isEmpty() || !resource.matches(available)) {
                return 0;
            }
            journal.updateSnapshots(transaction);
            // The real extraction asks for exactly the simulated count and returns what it really
            // removed.
            return slots.extractItem(index, available.getCount(), false).getCount();
        }
    }

    /**
     * Energy view of a machine store; the store's receive and extract flags gate each direction
     * before any simulation.
     */
    private record ExposedEnergy(EnergyStore store, SnapshotJournal<?> journal) implements EnergyHandler {

        @Override
        public long getAmountAsLong() {
            return store.getEnergyStored();
        }

        @Override
        public long getCapacityAsLong() {
            return store.getMaxEnergyStored();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            if (amount <= 0 || !store.canReceive()) {
                return 0;
            }
            // The simulation sizes the real transfer, e.g. asking 500 into a store with 200 free
            // gives 200, and only that much is received for real.
            final int fits = store.receiveEnergy(amount, true);
            if (fits <= 0) {
                return 0;
            }
            // The snapshot goes into the journal before the store changes, so a rollback restores
            // the earlier energy level.
            journal.updateSnapshots(transaction);
            return store.receiveEnergy(fits, false);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            if (amount <= 0 || !store.canExtract()) {
                return 0;
            }
            // The same simulate, snapshot and execute order as insert, but on the extract side.
            final int available = store.extractEnergy(amount, true);
            if (available <= 0) {
                return 0;
            }
            journal.updateSnapshots(transaction);
            return store.extractEnergy(available, false);
        }
    }

    /**
     * Fluid view of a machine tank set. The indexed insert and extract act only at index 0 and
     * forward to the index-free versions, which let the tanks choose where fluid goes.
     */
    private record ExposedFluids(FluidTanks tanks, SnapshotJournal<?> journal) implements ResourceHandler<FluidResource> {

        @Override
        public int size() {
            return tanks.getTanks();
        }

        @Override
        public FluidResource getResource(int index) {
            return FluidResource.of(tanks.getFluidInTank(index));
        }

        @Override
        public long getAmountAsLong(int index) {
            return tanks.getFluidInTank(index).getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            // Capacity ignores the resource argument and reports the tank's own capacity.
            return tanks.getTankCapacity(index);
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            // Validity is probed with a one-unit stack of the resource.
            return !resource.isEmpty() && tanks.isFluidValid(index, resource.toStack(1));
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Any index other than 0 accepts nothing, so a caller looping over every index inserts
            // at most once.
            return index == 0 ? insert(resource, amount, transaction) : 0;
        }

        @Override
        public int insert(FluidResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            // Simulated fill gives the accepted amount, e.g. 1000 offered into 250 free space
            // gives 250, and only that is filled for real.
            final int fits = tanks.fill(resource.toStack(amount), FluidTanks.FluidAction.SIMULATE);
            if (fits <= 0) {
                return 0;
            }
            journal.updateSnapshots(transaction);
            return tanks.fill(resource.toStack(fits), FluidTanks.FluidAction.EXECUTE);
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            return index == 0 ? extract(resource, amount, transaction) : 0;
        }

        @Override
        public int extract(FluidResource resource, int amount, TransactionContext transaction) {
            if (resource.isEmpty() || amount <= 0) {
                return 0;
            }
            // The drain is resource-specific, and a simulated result of another fluid is rejected.
            final FluidStack available = tanks.drain(resource.toStack(amount), FluidTanks.FluidAction.SIMULATE);
            if (available.isEmpty() || !resource.matches(available)) {
                return 0;
            }
            journal.updateSnapshots(transaction);
            // Executing with the simulated stack keeps the real drain to the amount and fluid the
            // tanks reported.
            return tanks.drain(available, FluidTanks.FluidAction.EXECUTE).getAmount();
        }
    }

    /**
     * Adapts a neighbour item capability to {@link ItemSlots}.
     */
    public static @Nullable ItemSlots items(Level level, BlockPos pos, @Nullable Direction side) {
        // Looks up the block's item capability on the given side and adapts it; a missing
        // capability yields null.
        return items(level.getCapability(Capabilities.Item.BLOCK, pos, side));
    }

    /**
     * Adapts a neighbour energy capability.
     */
    public static @Nullable EnergyStore energy(Level level, BlockPos pos, @Nullable Direction side) {
        return energy(level.getCapability(Capabilities.Energy.BLOCK, pos, side));
    }

    /**
     * Adapts a neighbour fluid capability to {@link FluidTanks}.
     */
    public static @Nullable FluidTanks fluids(Level level, BlockPos pos, @Nullable Direction side) {
        return fluids(level.getCapability(Capabilities.Fluid.BLOCK, pos, side));
    }

    /**
     * Moves one container between a tank's container face and the item capability of the
     * neighbour on {@code side}: from the neighbour into {@code own} when {@code intoOwn}, from
     * {@code own} into the neighbour otherwise. Nothing moves when either side has no handler.
     */
    public static void moveContainer(Level level, BlockPos pos, Direction side,
            @Nullable ResourceHandler<ItemResource> own, boolean intoOwn) {
        // The neighbour is queried from its own face toward this block, hence the opposite side
        // below.
        final BlockPos target = pos.relative(side);
        // An unloaded neighbour counts as no inventory.
        if (own == null || !level.isLoaded(target)) {
            return;
        }
        final ResourceHandler<ItemResource> neighbour =
                level.getCapability(Capabilities.Item.BLOCK, target, side.getOpposite());
        if (neighbour == null) {
            return;
        }
        // The transaction nests under any enclosing one, so an outer abort also undoes this move.
        try (Transaction transaction = open()) {
            // Container slots hold one item each, so one item is one container.
            final var moved = intoOwn
                    ? ResourceHandlerUtil.moveFirst(neighbour, own, resource -> true, 1, transaction)
                    : ResourceHandlerUtil.moveFirst(own, neighbour, resource -> true, 1, transaction);
            // The transaction is committed only when moveFirst returns a non-null result;
            // otherwise closing it rolls back anything it touched.
            if (moved != null) {
                transaction.commit();
            }
        }
    }

    /**
     * Nests under the currently opened transaction, or opens a root one when none is open.
     */
    private static Transaction open() {
        return Transaction.open(Transaction.getCurrentOpenedTransaction());
    }

    /**
     * Wraps a resource-handler item holder in the local machine item-holder interface.
     */
    public static @Nullable ItemSlots items(@Nullable ResourceHandler<ItemResource> handler) {
        if (handler == null) {
            return null;
        }
        // An exposed record is unwrapped so its machine holder is used directly, with no extra
        // transaction layer.
        if (handler instanceof ExposedItems(ItemSlots slots, SnapshotJournal<?> _journal)) {
            return slots;
        }
        return new ItemSlots() {
            @Override
            public int getSlots() {
                return handler.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                final ItemResource resource = handler.getResource(slot);
                // Each read rebuilds a stack from the slot's resource and the handler's amount.
                return resource.isEmpty() ? ItemStack.EMPTY : resource.toStack(handler.getAmountAsInt(slot));
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                final int inserted;
                try (Transaction transaction = open()) {
                    // A simulated call still runs the insert, inside a transaction closed without
                    // commit, which rolls the change back.
                    inserted = handler.insert(slot, ItemResource.of(stack), stack.getCount(), transaction);
                    if (!simulate) {
                        transaction.commit();
                    }
                }
                // Remainder example: 20 offered and 12 inserted returns a stack of 8; the input
                // stack is left as it was.
                return inserted >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - inserted);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                final ItemResource resource = handler.getResource(slot);
                // Extraction takes whatever the slot holds now. An empty slot or a non-positive
                // amount returns empty without opening a transaction.
                if (resource.isEmpty() || amount <= 0) {
                    return ItemStack.EMPTY;
                }
                final int extracted;
                try (Transaction transaction = open()) {
                    // The request is capped at the item's max stack size because one returned
                    // stack cannot exceed it: asking 100 of a 64-stack item extracts at most 64.
                    extracted = handler.extract(slot, resource, Math.min(amount, resource.getMaxStackSize()), transaction);
                    if (!simulate) {
                        transaction.commit();
                    }
                }
                return extracted <= 0 ? ItemStack.EMPTY : resource.toStack(extracted);
            }

            @Override
            public int getSlotLimit(int slot) {
                final ItemResource resource = handler.getResource(slot);
                // An empty slot reports 64 because the handler's capacity query needs a resource;
                // a filled slot asks for that item's capacity.
                return resource.isEmpty() ? 64 : handler.getCapacityAsInt(slot, resource);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Empty stacks are rejected before the handler is asked.
                return !stack.isEmpty() && handler.isValid(slot, ItemResource.of(stack));
            }
        };
    }

    /**
     * Wraps a resource-handler energy holder in the local machine energy-store interface.
     */
    public static @Nullable EnergyStore energy(@Nullable EnergyHandler handler) {
        if (handler == null) {
            return null;
        }
        // An exposed energy record is unwrapped to its store, as with items.
        if (handler instanceof ExposedEnergy(EnergyStore store, SnapshotJournal<?> _journal)) {
            return store;
        }
        return new EnergyStore() {
            @Override
            public int receiveEnergy(int toReceive, boolean simulate) {
                if (toReceive <= 0) {
                    return 0;
                }
                // Each call runs in its own nested transaction. A simulated call closes it
                // uncommitted, so the change is rolled back, but the accepted amount is still
                // returned.
                try (Transaction transaction = open()) {
                    final int accepted = handler.insert(toReceive, transaction);
                    if (!simulate) {
                        transaction.commit();
                    }
                    return accepted;
                }
            }

            @Override
            public int extractEnergy(int toExtract, boolean simulate) {
                if (toExtract <= 0) {
                    return 0;
                }
                try (Transaction transaction = open()) {
                    final int extracted = handler.extract(toExtract, transaction);
                    if (!simulate) {
                        transaction.commit();
                    }
                    return extracted;
                }
            }

            @Override
            public int getEnergyStored() {
                return handler.getAmountAsInt();
            }

            @Override
            public int getMaxEnergyStored() {
                return handler.getCapacityAsInt();
            }

            // Both directions report true, and a refused transfer shows up only as insert or
            // extract returning 0.
            @Override
            public boolean canExtract() {
                return true;
            }

            @Override
            public boolean canReceive() {
                return true;
            }
        };
    }

    /**
     * Wraps a resource-handler fluid holder in the local machine fluid-tank interface.
     */
    public static @Nullable FluidTanks fluids(@Nullable ResourceHandler<FluidResource> handler) {
        if (handler == null) {
            return null;
        }
        // An exposed fluid record is unwrapped to its tanks, as with items.
        if (handler instanceof ExposedFluids(FluidTanks tanks, SnapshotJournal<?> _journal)) {
            return tanks;
        }
        return new FluidTanks() {
            @Override
            public int getTanks() {
                return handler.size();
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                final FluidResource resource = handler.getResource(tank);
                // The fluid stack is rebuilt from the tank's resource and the handler's amount.
                return resource.isEmpty() ? FluidStack.EMPTY : resource.toStack(handler.getAmountAsInt(tank));
            }

            @Override
            public int getTankCapacity(int tank) {
                // Capacity is asked for the resource currently in the tank, which may be empty.
                return handler.getCapacityAsInt(tank, handler.getResource(tank));
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return !stack.isEmpty() && handler.isValid(tank, FluidResource.of(stack));
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                if (resource.isEmpty()) {
                    return 0;
                }
                try (Transaction transaction = open()) {
                    // Uses the handler's index-free insert, so the handler picks which tanks
                    // receive the fluid.
                    final int filled = handler.insert(FluidResource.of(resource), resource.getAmount(), transaction);
                    if (action.execute()) {
                        transaction.commit();
                    }
                    return filled;
                }
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                if (resource.isEmpty()) {
                    return FluidStack.EMPTY;
                }
                try (Transaction transaction = open()) {
                    final int drained = handler.extract(FluidResource.of(resource), resource.getAmount(), transaction);
                    if (action.execute()) {
                        transaction.commit();
                    }
                    // The result keeps the requested fluid and carries the extracted amount.
                    return drained <= 0 ? FluidStack.EMPTY : resource.copyWithAmount(drained);
                }
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                // The loop stops at the first tank whose drain yields anything. Example: tank 0
                // holds lava and maxDrain is 500, so up to 500 lava is requested through the
                // resource-specific drain; only if that yields nothing does the loop go on to tank
                // 1.
                for (int i = 0; i < handler.size() && maxDrain > 0; i++) {
                    final FluidResource resource = handler.getResource(i);
                    if (!resource.isEmpty() && handler.getAmountAsLong(i) > 0) {
                        final FluidStack drained = drain(resource.toStack(maxDrain), action);
                        if (!drained.isEmpty()) {
                            return drained;
                        }
                    }
                }
                return FluidStack.EMPTY;
            }
        };
    }
}
