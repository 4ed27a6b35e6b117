/*
 * Builds the electric furnace menu: one upgrade slot followed by the player inventory. The buffer
 * constructor reads only a block position and passes a null machine, so its upgrade slot sits on a
 * separate one-slot storage. The other constructor uses the block entity's own upgrade slot.
 * Shift-clicked stacks go to the upgrade slot when it accepts them, otherwise to the machine's
 * aggregate insert. Menu data and button presses are handed to the block entity.
 */
package prisaro.furnace;

import prisaro.machine.transfer.SlotStorage;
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

public class ElectricFurnaceMenu extends MachineMenu<ElectricFurnaceBlockEntity> {
    public static final int INVENTORY_LEFT = 8;
    public static final int INVENTORY_TOP = 105;

    public ElectricFurnaceMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer.readBlockPos(), null);
    }

    public ElectricFurnaceMenu(int id, Inventory inventory, ElectricFurnaceBlockEntity machine) {
        this(id, inventory, machine.getBlockPos(), machine);
    }

    private ElectricFurnaceMenu(int id, Inventory inventory, BlockPos pos, ElectricFurnaceBlockEntity machine) {
        super(DfmMenus.ELECTRIC_FURNACE.get(), id, inventory, pos, machine);
        // This slot must be added before the player inventory, because upgradeSlot() reads the
        // first slot and playerSlotStart() returns 1. Its filter admits only the efficiency
        // upgrade.
        addSlot(new WindowSlot(
                machine != null ? machine.upgradeSlot() : new SlotStorage(1),
                0,
                stack -> stack.is(DfmItems.EFFICIENCY_UPGRADE.get()),
                1));
        addPlayerInventory(inventory, INVENTORY_LEFT, INVENTORY_TOP);
    }

    public WindowSlot upgradeSlot() {
        return (WindowSlot) slots.getFirst();
    }

    @Override
    protected int playerSlotStart() {
        return 1;
    }

    @Override
    protected ItemStack moveIntoMachine(ItemStack stack) {
        // Without a block entity nothing can be inserted, so the whole stack is handed back.
        if (blockEntity == null) {
            return stack;
        }
        // An efficiency upgrade goes into the upgrade slot; the aggregate insert receives only
        // stacks that slot rejects.
        if (blockEntity.upgradeSlot().isItemValid(0, stack)) {
            return blockEntity.upgradeSlot().insertItem(0, stack, false);
        }
        return blockEntity.insertAggregate(stack, false);
    }

    @Override
    protected void writeData(CompoundTag data) {
        // The block entity fills the tag, using the player's registry access to encode item data.
        blockEntity.writeMenuData(data, player.registryAccess());
    }

    @Override
    protected boolean onButton(Player player, int id) {
        return blockEntity.handleButton(player, id);
    }
}
