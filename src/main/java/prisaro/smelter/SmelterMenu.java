/*
 * Builds the smelter's menu with the upgrade slot at index 0, followed by the player inventory.
 * When a block entity is given, the upgrade slot uses its upgrade handler. Otherwise only the
 * position is read from the buffer and the slot is backed by a new one-slot handler. Shift-clicked
 * stacks go to the upgrade slot when it accepts them and otherwise to the block entity's aggregate
 * input. Menu data and button presses are handed to the block entity.
 */
package prisaro.smelter;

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
import net.neoforged.neoforge.items.ItemStackHandler;

public class SmelterMenu extends MachineMenu<AlloySmelterBlockEntity> {
    public static final int INVENTORY_LEFT = 8;

    public static final int INVENTORY_TOP = 105;

    public SmelterMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Only the block position comes from the buffer, so this path passes a null block entity.
        this(containerId, inventory, buf.readBlockPos(), null);
    }

    public SmelterMenu(int containerId, Inventory inventory, AlloySmelterBlockEntity blockEntity) {
        this(containerId, inventory, blockEntity.getBlockPos(), blockEntity);
    }

    private SmelterMenu(int containerId, Inventory inventory, BlockPos pos, AlloySmelterBlockEntity blockEntity) {
        super(DfmMenus.SMELTER.get(), containerId, inventory, pos, blockEntity);

        // Upgrade slot that accepts only the efficiency upgrade.
        addSlot(new WindowSlot(blockEntity != null ? blockEntity.upgradeSlot() : new ItemStackHandler(1),
                0, stack -> stack.is(DfmItems.EFFICIENCY_UPGRADE.get()), 1));
        // Added after the upgrade slot, which is why playerSlotStart returns 1 and upgradeSlot
        // reads the first slot.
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
    protected ItemStack moveIntoMachine(ItemStack copy) {
        // With no block entity nothing can be inserted, so the whole stack comes back as
        // remainder.
        if (blockEntity == null) {
            return copy;
        }
        // A stack the upgrade slot accepts goes only there, and whatever does not fit is returned.
        // Every other stack goes through insertAggregate.
        if (blockEntity.upgradeSlot().isItemValid(0, copy)) {
            return blockEntity.upgradeSlot().insertItem(0, copy, false);
        }
        return blockEntity.insertAggregate(copy, false);
    }

    @Override
    protected void writeData(CompoundTag data) {
        blockEntity.writeMenuData(data, player.registryAccess());
    }

    @Override
    protected boolean onButton(Player player, int id) {
        return blockEntity.handleButton(player, id);
    }
}
