package prisaro.machine;

import prisaro.machine.transfer.SlotStorage;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLinkBlockEntity;
import prisaro.miner.block.MinerPartBlock;
import prisaro.registry.DfmItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Puts an efficiency upgrade or a miner core from the player's hand straight
 * into the matching slot when the player sneak-right-clicks a miner part or
 * (for upgrades) a machine with it.
 */
public final class QuickInstall {
    private QuickInstall() {}

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        // Only a sneaking player holding an efficiency upgrade or a miner core gets this handling;
        // every other click passes through untouched.
        if (!player.isSecondaryUseActive() || !installable(stack)) {
            return;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // && binds tighter than ||, so a miner part claims either item, while a plain machine only
        // claims the click for an upgrade.
        boolean machinePart = level.getBlockState(pos).getBlock() instanceof MinerPartBlock
                || level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity
                && stack.is(DfmItems.EFFICIENCY_UPGRADE.get());
        if (!machinePart) {
            return;
        }
        // Claim the click only once we know it was meant for a DFM part.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The client cancels too, so neither side runs the normal use, but only the server changes
        // the inventory.
        if (level.isClientSide()) {
            return;
        }
        Component message = install(player, level, pos, stack);
        if (message != null) {
            player.sendOverlayMessage(message);
        }
    }

    private static boolean installable(ItemStack stack) {
        return stack.is(DfmItems.EFFICIENCY_UPGRADE.get()) || DfmItems.isCore(stack.getItem());
    }

    /**
     * @return a feedback message, or null when the interaction should stay
     *         silent (not a DFM block, or nothing fits the hand item).
     */
    public static Component install(Player player, Level level, BlockPos pos, ItemStack stack) {
        boolean upgrade = stack.is(DfmItems.EFFICIENCY_UPGRADE.get());
        BlockEntity be = level.getBlockEntity(pos);
        // A link forwards to its controller, so clicking any linked part fills the controller's
        // slots.
        if (be instanceof MinerLinkBlockEntity link) {
            be = link.controller();
            if (be == null) {
                // The link has no controller: the structure is not formed.
                return Component.translatable("message.prisaro.quick_install.not_formed");
            }
        }
        SlotStorage slot;
        if (be instanceof MinerControllerBlockEntity miner) {
            slot = upgrade ? miner.upgradeSlot() : miner.coreSlot();
        } else if (be instanceof AbstractMachineBlockEntity machine && upgrade) {
            // Other machines only take upgrades; there is no core to receive.
            slot = machine.upgradeSlot();
        } else {
            return null;
        }
        ItemStack installed = slot.getStackInSlot(0);
        if (!installed.isEmpty()) {
            return Component.translatable("message.prisaro.quick_install.occupied", installed.getHoverName());
        }
        // Only a one-item copy is offered; if any of it comes back the slot refused it, and the
        // hand stack stays untouched.
        if (!slot.insertItem(0, stack.copyWithCount(1), false).isEmpty()) {
            return null;
        }
        // The name is taken before consuming, because consuming the last item empties the stack.
        Component name = stack.getHoverName();
        stack.consume(1, player);
        // be is the controller when a link was clicked, so the controller is the one marked dirty.
        be.setChanged();
        // A null player sends the sound to every nearby player, including the one who clicked.
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
        return Component.translatable("message.prisaro.quick_install.installed", name);
    }
}
