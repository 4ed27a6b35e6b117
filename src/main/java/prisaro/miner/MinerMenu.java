/*
 * Builds the miner's slots in a fixed order: the core slot at index 0, the upgrade slot at 1, the
 * 27 output slots at 2 to 28, and the player inventory from 29. The server constructor wires the
 * slots to the controller's storages. The client constructor reads only the position and gets a
 * null block entity, so it makes its own storages of the same sizes. locked(), upgradeSlot() and
 * playerSlotStart() all depend on these indices, so the order in which slots are added must not
 * change.
 */
package prisaro.miner;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.machine.transfer.SlotsSlot;
import prisaro.menu.MachineMenu;
import prisaro.menu.WindowSlot;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The miner's container: one core slot, one efficiency upgrade slot and a 3x9 output bay.
 */
public class MinerMenu extends MachineMenu<MinerControllerBlockEntity> {
    public static final int CORE_X = 151;
    public static final int CORE_Y = 56;
    public static final int OUTPUT_X = 8;
    public static final int OUTPUT_Y = 92;
    public static final int INVENTORY_TOP = 160;

    /** Client side: rebuilt from the buffer. */
    public MinerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The position is the only thing read from the buffer, so the server must write exactly
        // one block position when it opens this menu.
        this(containerId, inventory, buf.readBlockPos(), null);
    }

    /** Server side: straight to the block entity. */
    public MinerMenu(int containerId, Inventory inventory, MinerControllerBlockEntity be) {
        this(containerId, inventory, be.getBlockPos(), be);
    }

    private MinerMenu(int containerId, Inventory inventory, BlockPos pos, MinerControllerBlockEntity be) {
        super(DfmMenus.MINER.get(), containerId, inventory, pos, be);

        // The SlotStorage sizes (1, 1 and MinerOutput.SLOTS) must match the controller's storages,
        // so that client slot indices line up with the server's slots.
        ItemSlots core = be != null ? be.coreSlot() : new SlotStorage(1);
        ItemSlots upgrade = be != null ? be.upgradeSlot() : new SlotStorage(1);
        ItemSlots output = be != null ? be.output() : new SlotStorage(MinerOutput.SLOTS);

        addSlot(new SlotsSlot(core, 0, CORE_X, CORE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DfmItems.isCore(stack.getItem());
            }

            @Override
            public int getMaxStackSize() {
                // One core at a time, even if the stack itself could hold more.
                return 1;
            }
        });
        // Upgrade slot: usable only while a core is inserted.
        addSlot(new WindowSlot(upgrade, 0, stack -> stack.is(DfmItems.EFFICIENCY_UPGRADE.get()), 1) {
            @Override
            public boolean mayPickup(Player player) {
                return !MinerMenu.this.locked() && super.mayPickup(player);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return !MinerMenu.this.locked() && super.mayPlace(stack);
            }
        });

        // Output is take-only from this side: the drill fills it, the player empties it.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Slot index col + row * 9 walks the bay row by row; for row 1, col 2 that gives
                // index 11 at x 8 + 36 = 44 and y 92 + 18 = 110.
                addSlot(new SlotsSlot(
                        output,
                        col + row * 9,
                        OUTPUT_X + col * 18,
                        OUTPUT_Y + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return !MinerMenu.this.locked() && super.mayPickup(player);
                    }
                });
            }
        }

        addPlayerInventory(inventory, 8, INVENTORY_TOP);
    }

    /**
     * Whether the menu is locked, which is the case while the core slot is empty.
     */
    public boolean locked() {
        // Slot 0 is the core slot because it is added first, so this reads the core's presence
        // through the menu's own slot, which also works on the client.
        return !slots.get(0).hasItem();
    }

    /** The efficiency upgrade slot. */
    public WindowSlot upgradeSlot() {
        return (WindowSlot) slots.get(1);
    }

    @Override
    protected int playerSlotStart() {
        // 29 = 1 core slot + 1 upgrade slot + 27 output slots.
        return 29;
    }

    @Override
    protected ItemStack moveIntoMachine(ItemStack stack) {
        // Returning the stack unchanged means nothing was moved; with no block entity there is
        // nowhere to put it.
        if (blockEntity == null) {
            return stack;
        }
        // While no core is inserted, only a core can be shift-moved in, so the upgrade cannot
        // bypass the lock on its slot.
        if (blockEntity.locked() && !DfmItems.isCore(stack.getItem())) {
            return stack;
        }
        // A core goes in only when the core slot is empty; otherwise the stack falls through and
        // is returned unmoved.
        if (DfmItems.isCore(stack.getItem()) && blockEntity.coreSlot().getStackInSlot(0).isEmpty()) {
            return blockEntity.coreSlot().insertItem(0, stack, false);
        }
        if (stack.is(DfmItems.EFFICIENCY_UPGRADE.get())) {
            return blockEntity.upgradeSlot().insertItem(0, stack, false);
        }
        return stack;
    }

    @Override
    protected void writeData(CompoundTag tag) {
        blockEntity.writeMenuData(tag);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the structure is no longer formed; the null check keeps the client
        // side valid.
        return super.stillValid(player) && (blockEntity == null || blockEntity.formed());
    }

    @Override
    protected boolean onButton(Player player, int id) {
        return blockEntity.handleButton(player, id);
    }
}
