/*
 * Builds the crusher menu: one efficiency-upgrade slot at index 0, then the player inventory. The
 * buffer constructor reads only a block position and has no block entity. The other constructor
 * takes a live block entity. Both end in the private constructor.
 */
package prisaro.crusher;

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
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CrusherMenu extends MachineMenu<MechanicalCrusherBlockEntity> {
	public static final int INVENTORY_TOP = 99;

	public CrusherMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
		this(containerId, inventory, buf.readBlockPos(), null);
	}

	public CrusherMenu(int containerId, Inventory inventory, MechanicalCrusherBlockEntity be) {
		this(containerId, inventory, be.getBlockPos(), be);
	}

	private CrusherMenu(int containerId, Inventory inventory, BlockPos pos, MechanicalCrusherBlockEntity be) {
		super(DfmMenus.CRUSHER.get(), containerId, inventory, pos, be);
		// Only the efficiency upgrade is accepted here. Without a block entity, a new one-slot
		// SlotStorage backs the slot.
		addSlot(new WindowSlot(be != null ? be.upgradeSlot() : new SlotStorage(1), 0,
				stack -> stack.is(DfmItems.EFFICIENCY_UPGRADE.get()), 1));
		addPlayerInventory(inventory, 8, INVENTORY_TOP);
	}

	public WindowSlot upgradeSlot() {
		// This holds because the upgrade slot is added before the player inventory.
		return (WindowSlot) slots.getFirst();
	}

	@Override
	protected int playerSlotStart() {
		// Player slots begin right after the single machine slot.
		return 1;
	}

	@Override
	protected ItemStack moveIntoMachine(ItemStack stack) {
		// With no block entity nothing moves, and the whole stack is returned.
		if (blockEntity == null) {
			return stack;
		} else if (blockEntity.upgradeSlot().isItemValid(0, stack)) {
			return blockEntity.upgradeSlot().insertItem(0, stack, false);
		} else {
			return blockEntity.insertInput(stack, false);
		}
	}

	@Override
	protected void writeData(CompoundTag tag) {
		blockEntity.writeMenuData(tag, player.registryAccess());
	}

	@Override
	protected boolean onButton(Player player, int id) {
		return blockEntity.handleButton(player, id);
	}
}
