/*
 * Two one-item slots on a dimensional tank convert fluid containers: slot 0 empties an item into
 * chamber 0 and slot 1 fills an item from chamber 0. tick advances each slot's progress once per
 * game tick. When a slot reaches the configured duration, process tries a matching
 * TankContainerRecipe first and otherwise the item's own fluid capability, each inside a root
 * transaction. A finished slot holds its result until it is extracted. Any content change clears
 * that slot's finished flag and progress. face() exposes one slot per side route, taking items in
 * only while the slot is unfinished and giving them out only once it is finished.
 */
package prisaro.tank;

import prisaro.DfmConfig;
import prisaro.advancement.DfmAdvancements;
import prisaro.machine.ReadOnlyViews;
import prisaro.machine.side.SideRoute;
import prisaro.machine.transfer.FluidTanks;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.machine.transfer.Transfer;
import prisaro.recipe.Recipes;
import prisaro.recipe.TankContainerRecipe;
import prisaro.registry.DfmRecipes;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class TankContainerSlots extends SlotStorage {
    private final DimensionalTankBlockEntity tank;
    /**
     * Both arrays are indexed by slot: 0 drains items into the tank and 1 fills items from it.
     */
    private final boolean[] finished = new boolean[2];
    private final int[] progress = new int[2];
    /**
     * Stops a second tick() in the same game tick from advancing progress twice; Long.MIN_VALUE
     * lets the first call through.
     */
    private long lastTick = Long.MIN_VALUE;

    public TankContainerSlots(DimensionalTankBlockEntity tank) {
        super(2);
        this.tank = tank;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // Also fires for the write in complete(), which is why complete() sets the finished flag
        // only afterwards.
        finished[slot] = false;
        progress[slot] = 0;
        tank.setChanged();
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Only SINGLE tanks take containers, in either slot.
        if (stack.isEmpty() || tank.kind() != TankKind.SINGLE) return false;
        // A recipe match for the slot's direction (filling == slot 1) is accepted first, so it can
        // admit even items the checks below would reject.
        if (tank.getLevel() != null && Recipes.byType(tank.getLevel(), DfmRecipes.TANK_CONTAINER.get())
                .stream().anyMatch(h -> h.value().filling() == (slot == 1) && h.value().ingredient().test(stack))) return true;
        if (stack.getItem() instanceof DimensionalTankItem) return false;
        // Probes a one-item copy, so the capability reflects one container and the caller's stack
        // is not touched.
        ResourceHandler<FluidResource> handler = ItemAccess.forStack(stack.copyWithCount(1))
                .getCapability(Capabilities.Fluid.ITEM);
        if (handler != null) {
            for (int i = 0; i < handler.size(); i++) {
                long amount = handler.getAmountAsLong(i);
                // Slot 0 drains containers holding fluid, slot 1 fills containers with free space
                if (slot == 0 ? amount > 0 : handler.getCapacityAsLong(i, handler.getResource(i)) > amount) return true;
            }
        }
        return false;
    }

    public boolean finished(int slot) {
        return finished[slot];
    }

    /**
     * Returns copies so a caller can roll back completion state after a failed operation; restore
     * copies into the existing arrays and needs at least two entries.
     */
    public boolean[] completionSnapshot() {
        return finished.clone();
    }

    public void restoreCompletion(boolean[] snapshot) {
        System.arraycopy(snapshot, 0, finished, 0, finished.length);
    }

    public int[] progressSnapshot() {
        return progress.clone();
    }

    public void restoreProgress(int[] snapshot) {
        System.arraycopy(snapshot, 0, progress, 0, progress.length);
    }

    public void load(HolderLookup.Provider registries, CompoundTag tag) {
        // Works on a copy so the caller's tag keeps its own Size.
        CompoundTag fixed = tag.copy();
        // Force the stored slot count to the fixed size
        fixed.putInt("Size", 2);
        deserializeNBT(registries, fixed);
        for (int slot = 0; slot < 2; slot++) {
            finished[slot] = tag.getBooleanOr("finished_" + slot, false);
            // Finished or empty slots restart at 0; otherwise the saved value is clamped to
            // duration-1. With a duration of 20, a saved 50 becomes 19, and the next tick reaches
            // 20 and converts.
            progress[slot] = finished[slot] || getStackInSlot(slot).isEmpty() ? 0
                    : Math.clamp(tag.getIntOr("progress_" + slot, 0), 0, DfmConfig.tankContainerTicks() - 1);
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = super.serializeNBT(registries);
        for (int slot = 0; slot < 2; slot++) {
            tag.putBoolean("finished_" + slot, finished[slot]);
            tag.putInt("progress_" + slot, progress[slot]);
        }
        return tag;
    }

    public ItemSlots face(SideRoute route) {
        int index = route.containerSlot();
        // A negative index means this route has no container slot, and the caller gets null
        // instead of a view.
        if (index < 0) return null;
        return new ItemSlots() {
            @Override
            public int getSlots() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return TankContainerSlots.this.getStackInSlot(index);
            }

            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return route.insertsContainers() && TankContainerSlots.this.isItemValid(index, stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Insertion is refused while the slot is finished, so a result waiting for pickup
                // cannot be overwritten.
                return route.insertsContainers() && !TankContainerSlots.this.finished[index]
                        ? TankContainerSlots.this.insertItem(index, stack, simulate) : stack;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return route.extractsContainers() && TankContainerSlots.this.finished[index]
                        ? TankContainerSlots.this.extractItem(index, amount, simulate) : ItemStack.EMPTY;
            }
        };
    }

    public ItemSlots readOnly() {
        return ReadOnlyViews.items(this);
    }

    public void tick() {
        // Assumes the tank has a level; it is called only while the tank is placed.
        long now = tank.getLevel().getGameTime();
        if (lastTick == now) return;
        lastTick = now;
        // One bit per slot whose conversion is due this tick
        int ready = 0;
        int duration = DfmConfig.tankContainerTicks();
        for (int slot = 0; slot < 2; slot++) {
            if (finished[slot] || getStackInSlot(slot).isEmpty()) continue;
            // With a duration of 20, the 20th tick of holding an item resets progress to 0 and
            // marks the slot ready.
            if (++progress[slot] >= duration) {
                progress[slot] = 0;
                ready |= 1 << slot;
            }
            // Marks the tank changed on every tick a slot advances, so saved progress stays
            // current.
            tank.setChanged();
        }
        if (ready != 0) process(ready);
    }

    /**
     * Runs both slots at once, whatever their progress, without resetting progress.
     */
    public void process() {
        process(0b11);
    }

    private void process(int ready) {
        for (int slot = 0; slot < 2; slot++) {
            if ((ready & (1 << slot)) == 0 || finished[slot] || getStackInSlot(slot).isEmpty()) continue;
            ItemStack input = getStackInSlot(slot);
            boolean filling = slot == 1;
            Optional<RecipeHolder<TankContainerRecipe>> recipe = Recipes.byType(
                    tank.getLevel(),
                    DfmRecipes.TANK_CONTAINER.get()
            ).stream()
                    .filter(h -> h.value().filling() == filling && h.value().ingredient().test(input))
                    .findFirst();
            if (recipe.isPresent()) {
                TankContainerRecipe conversion = recipe.get().value();
                // The recipe picks its fluid from what chamber 0 currently holds.
                FluidStack fluid = conversion.fluidFor(tank.chamber(0));
                try (Transaction transaction = Transaction.openRoot()) {
                    // Registers the tank's journal with this transaction, so a rollback restores
                    // chamber 0.
                    tank.journal().updateSnapshots(transaction);
                    FluidTanks handler = tank.chamberHandler(0);
                    int moved = filling
                            ? handler.drain(fluid, FluidTanks.FluidAction.EXECUTE).getAmount()
                            : handler.fill(fluid, FluidTanks.FluidAction.EXECUTE);
                    // Leaving without commit rolls the partial transfer back
                    if (moved != fluid.getAmount() || conversion.result().getCount() != 1) continue;
                    complete(slot, conversion.result());
                    transaction.commit();
                }
                // Reads the slot after the attempt; when it holds a nautilus shell after filling,
                // players near the tank get the advancement.
                if (filling && getStackInSlot(slot).is(Items.NAUTILUS_SHELL)
                        && tank.getLevel() instanceof ServerLevel level) {
                    DfmAdvancements.awardNearby(level, tank.getBlockPos(), "nautilus_shell_created");
                }
                // A recipe match never falls through to the capability path, even when its
                // transfer was rolled back.
                continue;
            }
            // Works on a copy in a throwaway container, so the real slot changes only through
            // complete().
            SimpleContainer container = new SimpleContainer(input.copy());
            ItemAccess access = ItemAccess.forHandlerIndexStrict(VanillaContainerWrapper.ofUncached(container), 0);
            ResourceHandler<FluidResource> item = access.getCapability(Capabilities.Fluid.ITEM);
            if (item == null) continue;
            ResourceHandler<FluidResource> fluid = Transfer.exposeFluids(tank.chamberHandler(0), tank.journal());
            try (Transaction transaction = Transaction.openRoot()) {
                // Moves as much of the first available fluid as both sides allow; when filling,
                // the tank is the source and the item is the target.
                ResourceStack<FluidResource> moved = filling
                        ? ResourceHandlerUtil.moveFirst(fluid, item, resource -> true, Integer.MAX_VALUE, transaction)
                        : ResourceHandlerUtil.moveFirst(item, fluid, resource -> true, Integer.MAX_VALUE, transaction);
                // Any non-null move completes the slot, even a partial one, and the item as
                // changed by the transfer becomes the result.
                if (moved != null) {
                    complete(slot, container.getItem(0).copy());
                    transaction.commit();
                }
            }
        }
    }

    private void complete(int slot, ItemStack result) {
        // The stack is set first because onContentsChanged clears finished; setting the flag
        // afterwards keeps it true.
        setStackInSlot(slot, result);
        finished[slot] = true;
    }
}
