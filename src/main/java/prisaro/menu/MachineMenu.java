package prisaro.menu;

import prisaro.machine.ItemQueue;
import prisaro.network.MenuSyncPayload;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Base for the machine menus: block position + sync + optional "panel button click".
 * Vanilla's {@link #clickMenuButton(Player, int)} pipeline carries panel clicks.
 */
public abstract class MachineMenu<T extends BlockEntity> extends AbstractContainerMenu implements SyncedMenu {

    /**
     * Number of player inventory slots (shift-click transfer zone width).
     */
    public static final int PLAYER_INVENTORY_SLOTS = 36;

    protected final BlockPos pos;
    protected final T blockEntity;
    protected final Player player;

    private CompoundTag data = new CompoundTag();
    private CompoundTag lastSent;

    /**
     * blockEntity may be null. A null block entity skips sync and panel clicks, and stillValid
     * then checks distance only.
     */
    protected MachineMenu(MenuType<?> type, int containerId, Inventory playerInventory, BlockPos pos, T blockEntity) {
        super(type, containerId);
        this.pos = pos;
        this.blockEntity = blockEntity;
        this.player = playerInventory.player;
    }

    public BlockPos pos() {
        return pos;
    }

    public Player player() {
        return player;
    }

    public T blockEntity() {
        return blockEntity;
    }

    /**
     * Adds exactly PLAYER_INVENTORY_SLOTS slots: the three main rows (inventory indices 9..35)
     * first, then the hotbar (0..8). quickMoveStack relies on this contiguous block. The hotbar
     * sits at top + 58, which is 3 * 18 = 54 plus a 4 px gap.
     */
    protected void addPlayerInventory(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    /** Writes the machine state the screen renders into {@code out}. */
    protected abstract void writeData(CompoundTag out);

    /**
     * Runs a panel button press (server-side). Returns whether it should dirty the block entity.
     */
    protected abstract boolean onButton(Player clicker, int id);

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only the server-side menu holds a ServerPlayer, so client menus never send.
        if (blockEntity == null || !(player instanceof ServerPlayer serverPlayer)) return;
        // A fresh tag each call keeps lastSent as the previous state, so equals() detects real
        // changes. lastSent starts null, so the first call always sends.
        CompoundTag snapshot = new CompoundTag();
        writeData(snapshot);
        if (!snapshot.equals(lastSent)) {
            lastSent = snapshot;
            // Sends only when the rendered state changed since the last packet, not every tick.
            PacketDistributor.sendToPlayer(serverPlayer, new MenuSyncPayload(containerId, snapshot),
                new CustomPacketPayload[0]);
        }
    }

    @Override
    public void applySync(CompoundTag data) {
        // Replaces the whole snapshot; nothing is merged with the previous one.
        this.data = data;
    }

    @Override
    public CompoundTag data() {
        return data;
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        // Panel clicks are refused once the block entity is missing or removed.
        if (blockEntity == null || blockEntity.isRemoved()) return false;
        boolean changed = onButton(clicker, id);
        // Marks the block entity for saving only when onButton reports a change.
        if (changed) blockEntity.setChanged();
        return changed;
    }

    @Override
    public boolean stillValid(Player player) {
        if (blockEntity != null && blockEntity.isRemoved()) return false;
        // 64 is 8 blocks squared, measured to the block centre.
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64;
    }

    /** First player-inventory slot index. */
    protected abstract int playerSlotStart();

    /** Tries to move {@code stack} into the machine's own slots; returns the remainder. */
    protected abstract ItemStack moveIntoMachine(ItemStack stack);

    /**
     * Assumes player slots occupy [playerSlotStart(), playerSlotStart() + 36). Returning the
     * snapshot reports that something moved; EMPTY reports that nothing did.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack snapshot = stack.copy();
        int start = playerSlotStart();
        if (index >= start) {
            // The machine receives a copy, so the slot stays untouched unless part of the stack
            // was accepted.
            ItemStack left = moveIntoMachine(stack.copy());
            // The machine accepted nothing of this stack.
            if (left.getCount() == stack.getCount()) return ItemStack.EMPTY;
            slot.set(left);
        } else if (!moveItemStackTo(stack, start, start + PLAYER_INVENTORY_SLOTS, true)) {
            return ItemStack.EMPTY;
        } else {
            slot.setChanged();
        }
        return snapshot;
    }

    // --- helpers shared by the machine menus ---------------

    /** Takes a stack (or half a stack) of {@code kind} from the queue and gives it to the player. */
    public static boolean take(Player player, ItemQueue queue, int kind, boolean half, boolean toInventory) {
        if (kind >= queue.kinds()) return false;
        ItemStack prototype = queue.prototype(kind);
        long amount = Math.min(queue.count(kind), prototype.getMaxStackSize());
        if (half) amount = (amount + 1) / 2;
        long took = queue.remove(kind, amount, false);
        // Nothing is given when the queue released nothing.
        if (took <= 0) return false;
        giveToPlayer(player, prototype.copyWithCount((int) took), toInventory);
        return true;
    }

    /** Creative: puts a full stack of {@code kind} on the empty cursor. */
    public static boolean pick(Player player, ItemQueue queue, int kind) {
        if (!player.hasInfiniteMaterials() || kind >= queue.kinds()
            || !player.containerMenu.getCarried().isEmpty()) return false;
        ItemStack prototype = queue.prototype(kind);
        player.containerMenu.setCarried(prototype.copyWithCount(prototype.getMaxStackSize()));
        return true;
    }

    /** Inserts part of the carried stack via {@code insert}, adjusting the carried stack. */
    public static boolean insertCarried(AbstractContainerMenu menu, boolean one, UnaryOperator<ItemStack> insert) {
        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) return false;
        ItemStack offered = one ? carried.copyWithCount(1) : carried.copy();
        ItemStack left = insert.apply(offered);
        int taken = offered.getCount() - left.getCount();
        if (taken <= 0) return false;
        carried.shrink(taken);
        // A drained cursor is set to ItemStack.EMPTY.
        menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        return true;
    }

    /** Gives {@code stack} to the cursor (unless {@code toInventory}), else the inventory, else drops it. */
    public static void giveToPlayer(Player player, ItemStack stack, boolean toInventory) {
        if (stack.isEmpty()) return;
        if (!toInventory) {
            ItemStack cursor = player.containerMenu.getCarried();
            if (cursor.isEmpty()) {
                player.containerMenu.setCarried(stack);
                return;
            }
            if (ItemStack.isSameItemSameComponents(cursor, stack)
                && cursor.getCount() + stack.getCount() <= cursor.getMaxStackSize()) {
                cursor.grow(stack.getCount());
                return;
            }
        }
        if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
    }
}
