package prisaro.tank;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotsSlot;
import prisaro.menu.MachineMenu;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The tank GUI; only the single tank has drain and fill container slots. */
public class TankMenu extends MachineMenu<DimensionalTankBlockEntity> {
    /** Player inventory top edge. */
    public static final int INVENTORY_TOP = 99;

    /** Container slot column and the drain and fill slot rows. */
    public static final int CONTAINER_X = 151;
    public static final int DRAIN_Y = 23;
    public static final int FILL_Y = 56;

    private final TankKind kind;
    private final boolean hasContainers;

    /** Client-side factory. */
    public TankMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the position before the kind, so the opening side must write them in that order.
        this(containerId, inventory, buf.readBlockPos(), null, buf.readEnum(TankKind.class));
    }

    /** Server-side factory. */
    public TankMenu(int containerId, Inventory inventory, DimensionalTankBlockEntity be) {
        this(containerId, inventory, be.getBlockPos(), be, be.kind());
    }

    private TankMenu(int containerId, Inventory inventory, BlockPos pos, DimensionalTankBlockEntity be, TankKind kind) {
        super(DfmMenus.DIMENSIONAL_TANK.get(), containerId, inventory, pos, be);
        this.kind = kind;
        // Only SINGLE gets container slots; DUAL and CREATIVE menus hold player slots alone.
        this.hasContainers = kind == TankKind.SINGLE;
        if (hasContainers) {
            // Without a block entity (client decode) a local one backs the container slots.
            DimensionalTankBlockEntity local = be != null ? be
                    : new DimensionalTankBlockEntity(pos, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState());
            // Only the locally created entity needs a level; a server entity already has one.
            if (be == null) local.setLevel(inventory.player.level());
            TankContainerSlots storage = local.containers();
            // Drain is slot 0 and fill is slot 1, which is why player slots start at 2.
            addSlot(new SlotsSlot(storage, 0, CONTAINER_X, DRAIN_Y));
            addSlot(new SlotsSlot(storage, 1, CONTAINER_X, FILL_Y));
        }
        addPlayerInventory(inventory, 8, INVENTORY_TOP);
    }

    public TankKind kind() {
        return kind;
    }

    @Override
    protected int playerSlotStart() {
        // With no container slots the player inventory begins at index 0.
        return hasContainers ? 2 : 0;
    }

    /** Shift-clicked player stacks move into the container slots, if the menu has them. */
    @Override
    protected ItemStack moveIntoMachine(ItemStack stack) {
        // On the client blockEntity is null, so the stack comes back unchanged.
        return blockEntity != null && hasContainers
                ? ItemSlots.insert(blockEntity.containers(), stack, false)
                : stack;
    }

    @Override
    protected void writeData(CompoundTag tag) {
        // Relies on the server-side menu, where blockEntity is set.
        blockEntity.writeMenuData(tag, player.registryAccess());
    }

    @Override
    protected boolean onButton(Player player, int id) {
        return blockEntity.handleButton(player, id);
    }
}
