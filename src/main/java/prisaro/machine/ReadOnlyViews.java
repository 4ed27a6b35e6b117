package prisaro.machine;

import prisaro.machine.transfer.EnergyStore;
import prisaro.machine.transfer.ItemSlots;

import net.minecraft.world.item.ItemStack;

/**
 * Views for queries that name no side: they report the contents of a storage but accept and
 * yield nothing.
 */
public final class ReadOnlyViews {
    private ReadOnlyViews() {
    }

    /** Same slots, stacks and limits as {@code source}; inserts and extracts move nothing. */
    public static ItemSlots items(ItemSlots source) {
        return new ItemSlots() {
            @Override
            public int getSlots() {
                return source.getSlots();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                // A copy, so a reader cannot change the stack through the view.
                return source.getStackInSlot(slot).copy();
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return stack;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return source.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return false;
            }
        };
    }

    /** Stored and maximum energy of {@code source}; it neither receives nor gives energy. */
    public static EnergyStore energy(EnergyStore source) {
        return new EnergyStore() {
            @Override
            public int receiveEnergy(int maxReceive, boolean simulate) {
                return 0;
            }

            @Override
            public int extractEnergy(int maxExtract, boolean simulate) {
                return 0;
            }

            @Override
            public int getEnergyStored() {
                return source.getEnergyStored();
            }

            @Override
            public int getMaxEnergyStored() {
                return source.getMaxEnergyStored();
            }

            @Override
            public boolean canExtract() {
                return false;
            }

            @Override
            public boolean canReceive() {
                return false;
            }
        };
    }
}
